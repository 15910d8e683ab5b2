/*
 * Supplies a LocalValidatorFactoryBean as the ValidatorFactory only when no other ValidatorFactory
 * bean exists, for example for HibernateConfiguration to inject.
 */
package br.com.ralronex.core.config;

import javax.validation.ValidatorFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

@Configuration
public class ValidationConfiguration {

  @Bean
  @ConditionalOnMissingBean(ValidatorFactory.class)
  public ValidatorFactory validatorFactory() {
    return new LocalValidatorFactoryBean();
  }
}
