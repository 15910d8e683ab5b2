/*
 * Supplies controller parameters marked with HeaderEntidade from the ENTIDADE value that
 * ContextHolder holds for the current request. Spring MVC calls supportsParameter first and calls
 * resolveArgument only for parameters it accepted.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.annotation.HeaderEntidade;
import br.com.ralronex.core.exception.BadRequestException;
import br.com.ralronex.core.web.request.ContextHolder;
import java.util.Objects;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Injeta o header {@code ENTIDADE} nos parâmetros anotados com {@link HeaderEntidade}.
 */
@Component
public class HeaderEntidadeArgumentResolver implements RalronexHandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.hasParameterAnnotation(HeaderEntidade.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		// The value comes from ContextHolder, not directly from webRequest, so it reflects
		// whatever ContextHolder captured for this request.
		String value = ContextHolder.getHeaderValueStr(ContextHolder.ENTIDADE_KEY);
		if (Objects.isNull(value)) {
			// A missing header becomes a 400-style error only when the annotation's required flag
			// is set; otherwise the parameter receives null.
			if (parameter.getParameterAnnotation(HeaderEntidade.class).required()) {
				throw new BadRequestException("Header ENTIDADE não informado");
			}
			return null;
		}
		// Converts the raw string to the declared type through a binder, e.g. header "7" into a
		// Long parameter yields 7L; conversion errors propagate to MVC.
		return binderFactory.createBinder(webRequest, null, ContextHolder.ENTIDADE_KEY)
				.convertIfNecessary(value, parameter.getParameterType(), parameter);
	}
}
