/*
 * Mutable holder for an id, a description and a principal flag. It is built fluently: newInstance,
 * then with-methods that each set one field and return the same instance.
 */
package br.com.ralronex.core.common.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class EntidadeInfo {
	
	private Long id;
	private String descricao;
	private Boolean principal = false;
	
	public static EntidadeInfo newInstance() {
		return new EntidadeInfo();
	}

	public EntidadeInfo withDescricao(String descricao) {
		this.descricao = descricao;
		return this;
	}
	
	public EntidadeInfo withId(long id) {
		this.id = id;
		return this;
	}

	public EntidadeInfo withPrincipal(Boolean principal) {
		this.principal = principal;
		return this;
	}
	
	// Alias de descricao
	public String getNome() {
		// Reads the descricao field, so nome and descricao can never differ.
		return descricao;
	}
	
}
