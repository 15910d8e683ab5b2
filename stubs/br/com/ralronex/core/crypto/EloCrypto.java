/*
 * Substituto da cifra de licença do fabricante (EloCrypto), que não está disponível aqui.
 * Não há chave para ela: todo hash é recusado, e a verificação da licença continua valendo.
 */
package br.com.ralronex.core.crypto;

import br.com.ralronex.core.exception.CryptoException;

public final class EloCrypto {

	private EloCrypto() {
	}

	public static String decifra(String hash) {
		throw new CryptoException("Cifra de licença indisponível: hash recusado.");
	}
}
