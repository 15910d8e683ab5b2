/*
 * Holds a string id, a description and a principal flag that defaults to false. Fields are set
 * only through chained with-methods after newInstance.
 */
package br.com.ralronex.core.common.dto;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class ModuloInfo {
	
	private String id;
	private String descricao;
	private Boolean principal = false;
	
	public static ModuloInfo newInstance() {
		return new ModuloInfo();
	}

	public ModuloInfo withDescricao(String descricao) {
		this.descricao = descricao;
		return this;
	}

	public ModuloInfo withId(String id) {
		this.id = id;
		return this;
	}

	public ModuloInfo withPrincipal(Boolean principal) {
		this.principal = principal;
		return this;
	}
	
}
