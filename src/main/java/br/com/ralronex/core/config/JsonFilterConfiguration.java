/*
 * Exposes the response-filtering advice as a bean, using a @ControllerAdvice subclass so Spring
 * MVC applies it to controllers.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.web.advice.FilterJsonResponseAdvice;

import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.ControllerAdvice;

public class JsonFilterConfiguration {

  @Bean
  public FilterJsonResponseAdvice filterJsonResponseAdvice() {
    // The subclass instance is returned so that the @ControllerAdvice annotation is present on the
    // bean's class.
    return new ControllerFilterJsonResponseAdvice();
  }

  @ControllerAdvice
  public static class ControllerFilterJsonResponseAdvice extends FilterJsonResponseAdvice { }
}
