/*
 * Stand-in for the maker's licence cipher (EloCrypto), which cannot be had here.
 * No key exists for it: every hash is refused, so the licence check stays in force.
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
