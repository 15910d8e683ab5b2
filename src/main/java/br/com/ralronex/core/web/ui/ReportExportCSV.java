/*
 * Deprecated static entry point kept in this package. Both CSV building and the CSV check with its
 * expected column count are forwarded unchanged to the exporter class of the same name, and the
 * private constructor prevents instances.
 */
package br.com.ralronex.core.web.ui;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@Deprecated
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ReportExportCSV {
	
	public static void build(br.com.ralronex.reportexport.exporter.ReportViewData reportViewData,
			br.com.ralronex.reportexport.exporter.ReportParam param) throws Throwable {
		br.com.ralronex.reportexport.exporter.ReportExportCSV.build(reportViewData, param);
	}
	
	public static Boolean isCsv(byte[] csv, Integer qtdeColunas) throws IOException {
		return br.com.ralronex.reportexport.exporter.ReportExportCSV.isCsv(csv, qtdeColunas);
	}
	
}
