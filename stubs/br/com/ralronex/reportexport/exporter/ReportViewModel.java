/*
 * Stand-in for the maker's report-export module (ReportViewModel): the report's data as the handler answers it,
 * written as JSON instead of the rendered PDF/XLS.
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
