package br.com.ralronex.core.web.ui;

/**
 * Classe com parâmetros para relatórios de {@link ReportViewData}
 */
@Deprecated
public class ReportParam extends br.com.ralronex.reportexport.exporter.ReportParam {
	/** Tamanhos de fonte */
	public static final int FONT_6 = 6;
	/**
	 * Like FONT_6, plain int sizes. The class adds only these to the reportexport ReportParam.
	 */
	public static final int FONT_8 = 8;
	public static final int FONT_10 = 10;
	public static final int FONT_12 = 12;
}
