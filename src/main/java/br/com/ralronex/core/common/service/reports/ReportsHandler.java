/*
 * Contract for report sources: ReportsResource calls beforeHandle and then handle for each
 * candidate, and calls loadData only on the first one whose handle returns true. The default
 * beforeHandle copies the ENTIDADE and EXERCICIO request values into the request context and
 * headers.
 */
package br.com.ralronex.core.common.service.reports;

import br.com.ralronex.core.common.dto.reports.ReportParams;
import br.com.ralronex.core.web.request.ContextHolder;
import br.com.ralronex.multitenant.context.HeaderContextHolder;

import java.util.Map;

public interface ReportsHandler<T> {

	boolean handle(String reportId);

	default void beforeHandle(Map<String, String> params) {
		
		params.entrySet().stream()
				.filter(par -> par.getKey().equalsIgnoreCase("ENTIDADE") || par.getKey().equalsIgnoreCase("EXERCICIO"))
				.forEach(par -> {
					ContextHolder.setKeyValue(par.getKey().toUpperCase(), par.getValue());
					// Both headers are added again for every matching entry and are looked up by
					// upper-case key; with the case-insensitive map ReportsResource passes in, a
					// value sent as entidade still resolves.
					HeaderContextHolder.addHeader("ENTIDADE", params.get("ENTIDADE"));
					HeaderContextHolder.addHeader("EXERCICIO", params.get("EXERCICIO"));
				});
	}

	ReportParams<T> loadData(String reportId, Map<String, String> params);
}
