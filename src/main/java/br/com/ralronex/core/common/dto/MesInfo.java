/*
 * Holds a month number and an open flag that defaults to false, set through chained with-methods.
 */
package br.com.ralronex.core.common.dto;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class MesInfo {
	
	private Integer mes;
	private Boolean aberto = false;
	
	public static MesInfo newInstance() {
		return new MesInfo();
	}

	public MesInfo withMes(Integer mes) {
		this.mes = mes;
		return this;
	}
	
	public MesInfo withAberto(Boolean aberto) {
		this.aberto = aberto;
		return this;
	}

}
