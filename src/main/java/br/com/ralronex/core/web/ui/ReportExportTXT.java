/*
 * Deprecated static entry point kept in this package. TXT building and the text check, which takes
 * a line count and a line length, are forwarded unchanged to the exporter class of the same name.
 * The private constructor prevents instances.
 */
package br.com.ralronex.core.web.ui;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@Deprecated
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ReportExportTXT {
	
	public static void build(br.com.ralronex.reportexport.exporter.ReportViewData reportViewData,
			br.com.ralronex.reportexport.exporter.ReportParam param) throws Throwable {
		br.com.ralronex.reportexport.exporter.ReportExportTXT.build(reportViewData, param);
	}
	
	public static Boolean isTxt(byte[] txt, Integer numLinha, Integer tamLinha) throws IOException {
		return br.com.ralronex.reportexport.exporter.ReportExportTXT.isTxt(txt, numLinha, tamLinha);
	}
	
}
