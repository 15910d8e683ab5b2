/*
 * Registration record whose stored hash is checked against text rebuilt from its own fields.
 * isValid decrypts hash with EloCrypto and compares the result with the plain string built in one
 * of two layouts, chosen by hashFormatOld.
 */
package br.com.ralronex.core.common.dto;

import br.com.ralronex.core.crypto.EloCrypto;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.persistence.Column;

import lombok.Data;

@Data
public class RegistroDTO {
	
	private Long id;
	
	@Column(length = 2)
	private String modulo;
	private String nome;
	private LocalDate validade;
	private LocalDate dataLiberacao;
	
	@Column(length = 1)
	private String situacao;
	private Long entidade;
	private Long qtdEntidades;
	private String codigo;
	private String senha;
	
	@Column(length = 400)
	private String hash;
	
	private boolean hashFormatOld;
	
	/**
	 * New layout: the validity date as month/day/four-digit-year with slashes, followed by modulo,
	 * nome and codigo, with no separators. A null validade throws NullPointerException.
	 */
	public static String getCalculatedHash(LocalDate validade, String modulo, String nome,  String codigo) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/uuuu");
		StringBuilder builder = new StringBuilder();
		builder.append(validade.format(formatter))
		  .append(modulo)
		  .append(nome)
		  .append(codigo);
		return builder.toString();		
	}
	
	/**
	 * Old layout: senha, then both dates in ISO yyyy-MM-dd form, then nome and modulo.
	 */
	public static String getCalculatedHashOld(LocalDate validade, LocalDate dataLiberacao, String modulo, String nome,
											  String codigo, String senha) {
		StringBuilder builder = new StringBuilder();
		builder.append(senha)
			    .append(validade.format(DateTimeFormatter.ISO_DATE))
				.append(dataLiberacao.format(DateTimeFormatter.ISO_DATE))
				.append(nome)
				.append(modulo);
		return builder.toString();
	}
	
	public boolean isValid() {
		try {
			// A record with no hash is invalid, and decryption is never attempted.
			if(hash == null) {
				return false;
			}
			if(isHashFormatOld()) {
				return getInternalCalculatedHashOld().equals(EloCrypto.decifra(hash));
			} else {
				return getInternalCalculatedHash().equals(EloCrypto.decifra(hash));
			}
		} catch (Throwable e) {	
			throw e;
		}		
	}
	
	private String getInternalCalculatedHashOld() {
		return getCalculatedHashOld(this.validade, this.dataLiberacao, this.modulo, this.nome, this.codigo, this.senha);
	}
	
	private String getInternalCalculatedHash() {
		return getCalculatedHash(this.validade, this.modulo, this.nome, this.codigo);
	}

	public static RegistroDTO newInstance() {
		return new RegistroDTO();
	}
	
	/**
	 * Returns the plain text before encryption, in the layout that hashFormatOld selects.
	 */
	public String getCalculatedHash() {
		if(isHashFormatOld()) {
			return getInternalCalculatedHashOld();
		} else {
			return getInternalCalculatedHash();
		}		
	}
}
