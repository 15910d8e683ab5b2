/*
 * Deprecated static entry point kept in this package. Both PDF building and the byte-array PDF
 * check are forwarded unchanged to the reportexport exporter class of the same name, with no added
 * logic. The private constructor prevents instances.
 */
package br.com.ralronex.core.web.ui;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Exportação em PDF dos dados de {@link br.com.ralronex.reportexport.exporter.ReportViewData}.
 */
@Deprecated
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ReportExportPDF {
	
	public static void build(br.com.ralronex.reportexport.exporter.ReportViewData reportViewData,
			br.com.ralronex.reportexport.exporter.ReportParam param) throws Throwable {
		br.com.ralronex.reportexport.exporter.ReportExportPDF.build(reportViewData, param);
	}
	
	public static Boolean isPdf(byte[] pdf) throws IOException {
		return br.com.ralronex.reportexport.exporter.ReportExportPDF.isPdf(pdf);
	}
	
}
