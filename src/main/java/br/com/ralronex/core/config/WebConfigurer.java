/*
 * Hands every RalronexHandlerMethodArgumentResolver bean to Spring MVC, so new resolvers only need
 * to be declared as beans.
 */
package br.com.ralronex.core.config;

import java.util.List;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Registra no Spring MVC os beans {@link RalronexHandlerMethodArgumentResolver}.
 */
@Configuration
public class WebConfigurer implements WebMvcConfigurer {

	private final List<RalronexHandlerMethodArgumentResolver> argumentResolvers;

	public WebConfigurer(List<RalronexHandlerMethodArgumentResolver> argumentResolvers) {
		this.argumentResolvers = argumentResolvers;
	}

	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
		// Spring MVC consults custom resolvers after its built-in ones, so these cannot take over
		// parameters that a built-in resolver already supports.
		resolvers.addAll(argumentResolvers);
	}
}
