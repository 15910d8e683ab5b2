/*
 * Marker type for Spring MVC argument resolvers; it adds no methods of its own.
 */
package br.com.ralronex.core.config;

import org.springframework.web.method.support.HandlerMethodArgumentResolver;

public interface RalronexHandlerMethodArgumentResolver extends HandlerMethodArgumentResolver { }
