/*
 * Deprecated static entry point kept in this package. Spreadsheet building and the byte-array
 * spreadsheet check are forwarded unchanged to the exporter class of the same name, and exceptions
 * pass through as they are. The private constructor prevents instances.
 */
package br.com.ralronex.core.web.ui;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

@Deprecated
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ReportExportXLS {
	
	public static void build(br.com.ralronex.reportexport.exporter.ReportViewData reportViewData,
			br.com.ralronex.reportexport.exporter.ReportParam param) throws Throwable {
		br.com.ralronex.reportexport.exporter.ReportExportXLS.build(reportViewData, param);
	}
	
	public static Boolean isXls(byte[] xls) throws IOException, InvalidFormatException {
		return br.com.ralronex.reportexport.exporter.ReportExportXLS.isXls(xls);
	}
	
}
