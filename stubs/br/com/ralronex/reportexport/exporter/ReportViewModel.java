/*
 * Substituto do módulo report-export do fabricante (ReportViewModel): os dados do relatório como o handler
 * os responde, escritos em JSON no lugar do PDF/XLS gerado.
 */
package br.com.ralronex.reportexport.exporter;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ReportViewModel {

	private final List<String> captions;

	private final List<List<Object>> rows;

	private final Map<String, BigDecimal> sums;

	private final String filter;

	private final long totalRegistros;

	private final boolean parcial;
}
