/*
 * Deprecated subclass that keeps the report view data type available in this package while adding
 * no state or behaviour of its own.
 */
package br.com.ralronex.core.web.ui;

import br.com.ralronex.core.metamodel.MetaModelField;

import java.util.List;

import org.springframework.data.domain.Page;

@Deprecated
public class ReportViewData extends br.com.ralronex.reportexport.exporter.ReportViewData {

	protected ReportViewData(String nomeEntidade, String reportTitle, String reportSubTitle, String horaGeracao, String filtroUtilizado,
			String maxRecordExcedido, List<String> headerFields, List<MetaModelField> fields,
			List<MetaModelField> sumFields, List<String> sumFieldsValue, Page<?> page) {
		// All arguments go unchanged to the parent; the raw Page cast lets a page of any element
		// type satisfy the parent's parameter.
		super(nomeEntidade, reportTitle, reportSubTitle, horaGeracao, filtroUtilizado, maxRecordExcedido, headerFields, fields, sumFields, sumFieldsValue, (Page) page);
	}
}
