/*
 * Date range created only through of, which rejects missing or reversed dates, while conflicts
 * tests whether two ranges overlap.
 */
package br.com.ralronex.core.support;

import br.com.ralronex.core.exception.PeriodoInvalidoException;
import br.com.ralronex.core.utils.DateUtils;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public final class Periodo {
	private LocalDate dataInicial;
	private LocalDate dataFinal;
	
	private Periodo() {}
	
	private Periodo(LocalDate dataInicial, LocalDate dataFinal) {
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
	}
	
	/**
	 * Equal start and end dates are accepted as a one-day range; a null date raises
	 * PeriodoInvalidoException and a reversed pair raises DateTimeException.
	 */
	public static Periodo of(LocalDate dataInicial, LocalDate dataFinal) {
		if(Objects.isNull(dataInicial) || Objects.isNull(dataFinal)) 
			throw new PeriodoInvalidoException("É necessário o período.");
		
		if(dataInicial.isAfter(dataFinal))
			throw new DateTimeException("A data final não pode ser anterior a data inicial.");
		
		return new Periodo(dataInicial, dataFinal);
	}
	
	/**
	 * Inclusive overlap test: ranges from day 1 to day 10 and from day 10 to day 20 conflict
	 * because they share day 10; a null argument throws NullPointerException.
	 */
	public boolean conflicts(Periodo periodo) {
		return DateUtils.isBeforeOrEquals(this.getDataInicial(), periodo.getDataFinal()) &&
			   DateUtils.isAfterOrEquals(this.getDataFinal(), periodo.getDataInicial());
	}
}
