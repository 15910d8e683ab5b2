/*
 * Runs before Spring MVC writes a Jackson response body. It attaches a property filter when the
 * body, or the first element of a Page or Collection, is an EloFilterable whose class carries
 * JsonFilterFields. The filter keeps only the listed fields and is registered under the
 * FILTER-FIELDS id, which a class must reference through Jackson's filter annotation for the
 * filter to apply.
 */
package br.com.ralronex.core.web.advice;

import br.com.ralronex.core.json.EloFilterable;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import java.util.Collection;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.servlet.mvc.method.annotation.AbstractMappingJacksonResponseBodyAdvice;

/**
 * Escreve só os campos de {@link JsonFilterFields} de um corpo {@link EloFilterable}, ou dos elementos de uma página ou coleção.
 */
public class FilterJsonResponseAdvice extends AbstractMappingJacksonResponseBodyAdvice {

	private static final String FILTER_NAME = "FILTER-FIELDS";

	@Override
	protected void beforeBodyWriteInternal(MappingJacksonValue bodyContainer, MediaType contentType,
			MethodParameter returnType, ServerHttpRequest request, ServerHttpResponse response) {
		Object value = bodyContainer.getValue();
		if (value instanceof Page) {
			// A page is unwrapped to its content list so that the checks below look at its
			// elements.
			value = ((Page<?>) value).getContent();
		}
		if (value instanceof Collection) {
			// Only the first element decides the filter, which then applies to every element; an
			// empty collection gives null and no filter.
			value = ((Collection<?>) value).stream().findFirst().orElse(null);
		}
		if (value instanceof EloFilterable && value.getClass().isAnnotationPresent(JsonFilterFields.class)) {
			String[] fields = value.getClass().getAnnotation(JsonFilterFields.class).of();
			// setFailOnUnknownId(false) lets beans that reference a filter id not registered here
			// serialize without an error.
			bodyContainer.setFilters(new SimpleFilterProvider().setFailOnUnknownId(false)
					.addFilter(FILTER_NAME, SimpleBeanPropertyFilter.filterOutAllExcept(fields)));
		}
	}
}
