/*
 * Substituto do módulo report-export do fabricante (ReportViewData): reúne as colunas escolhidas, as linhas,
 * as somas e o filtro descrito de um relatório. O gerador de PDF/XLS não é refeito; os dados são respondidos em JSON.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.rsql.RsqlDescriptionVisitor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.Page;

public final class ReportViewData {

	private final ReportViewModel model;

	private ReportViewData(ReportViewModel model) {
		this.model = model;
	}

	public static Builder builder(MetaModel metaModel) {
		return new Builder(metaModel);
	}

	public ReportViewModel toReportModelAndView() {
		return model;
	}

	public static final class Builder {

		private final MetaModel metaModel;

		private List<String> fields = Collections.emptyList();

		private List<String> sumFields = Collections.emptyList();

		private Page<?> page = Page.empty();

		private String searchFilter = "";

		private Builder(MetaModel metaModel) {
			this.metaModel = metaModel;
		}

		public Builder withFields(String fields, Integer maximo) {
			this.fields = split(fields, maximo);
			return this;
		}

		public Builder withSumFields(String sumFields, Integer maximo) {
			this.sumFields = split(sumFields, maximo);
			return this;
		}

		public Builder withPage(Page<?> page) {
			this.page = page;
			return this;
		}

		public Builder withSearchFilter(String searchFilter) {
			this.searchFilter = searchFilter;
			return this;
		}

		public ReportViewData build() {
			List<String> captions = fields.stream().map(metaModel::getCaption).collect(Collectors.toList());
			List<List<Object>> rows = new ArrayList<>();
			Map<String, BigDecimal> sums = new LinkedHashMap<>();
			for (Object row : page.getContent()) {
				BeanWrapperImpl wrapper = new BeanWrapperImpl(row);
				rows.add(fields.stream().map(wrapper::getPropertyValue).collect(Collectors.toList()));
				for (String sumField : sumFields) {
					Object value = wrapper.getPropertyValue(sumField);
					if (value instanceof Number) {
						sums.merge(metaModel.getCaption(sumField), new BigDecimal(value.toString()), BigDecimal::add);
					}
				}
			}
			String filter = RsqlDescriptionVisitor.parse(Optional.of(searchFilter).filter(StringUtils::isNotBlank),
					metaModel.getClazz());
			boolean partial = page.getNumberOfElements() < page.getTotalElements();
			return new ReportViewData(new ReportViewModel(captions, rows, sums, filter, page.getTotalElements(), partial));
		}

		private static List<String> split(String fields, Integer maximo) {
			return Arrays.stream(StringUtils.split(StringUtils.defaultString(fields), ','))
					.map(String::trim).limit(maximo).collect(Collectors.toList());
		}
	}
}
