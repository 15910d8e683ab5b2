/*
 * Holds a year number, an open flag that defaults to false, and a list of MesInfo months. Each
 * with-method and addMes returns the same instance for chaining.
 */
package br.com.ralronex.core.common.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class ExercicioInfo {
	
	private Integer exercicio;
	private Boolean aberto = false;
	private List<MesInfo> meses = new ArrayList<>();
	
	public static ExercicioInfo newInstance() {
		return new ExercicioInfo();
	}

	public ExercicioInfo withExercicio(Integer exercicio) {
		this.exercicio = exercicio;
		return this;
	}
	
	public ExercicioInfo withAberto(Boolean aberto) {
		this.aberto = aberto;
		return this;
	}
	
	public ExercicioInfo withMeses(List<MesInfo> meses) {
		// Keeps the caller's list itself, so later addMes calls write into it; passing null makes
		// addMes throw NullPointerException.
		this.meses = meses;
		return this;
	}
	
	public ExercicioInfo addMes(MesInfo mesInfo) {
		meses.add(mesInfo);
		return this;
	}

}
