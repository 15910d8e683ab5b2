/*
 * Deprecated subclass that keeps the exporter base class reachable from this package, passing
 * report properties straight to its parent.
 */
package br.com.ralronex.core.web.ui;

import br.com.ralronex.reportexport.properties.ReportProperties;

@Deprecated
public class BaseExport extends br.com.ralronex.reportexport.exporter.BaseExport {
	
	public BaseExport(ReportProperties reportProperties) {
		super(reportProperties);
	}
	
}
