/*
 * Adjusts Hibernate's startup properties. It installs the shared naming strategy, the Bean
 * Validation factory, an integrator that hooks the OnPersistEventListener beans into Hibernate,
 * and every @Converter class found in the converter package. Spring calls customize before the
 * entity manager factory is built, and Hibernate later invokes the lambdas stored here. Converter
 * discovery scans the classpath each time the contributor runs.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.jpa.hibernate.events.OnPersistEventIntegrator;
import br.com.ralronex.core.jpa.hibernate.events.OnPersistEventListener;
import br.com.ralronex.core.jpa.hibernate.naming.RalronexNamingStrategy;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;
import javax.validation.ValidatorFactory;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ClassUtils;
import org.hibernate.boot.spi.MetadataBuilderContributor;
import org.hibernate.jpa.boot.spi.IntegratorProvider;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.filter.AnnotationTypeFilter;

@Configuration
@ComponentScan(basePackages = { "br.com.ralronex.core.jpa" })
public class HibernateConfiguration implements HibernatePropertiesCustomizer {

  private final ValidatorFactory validatorFactory;

  private final RalronexNamingStrategy namingStrategy;

  private final ObjectProvider<OnPersistEventListener> persistListeners;

  public HibernateConfiguration(ValidatorFactory validatorFactory, RalronexNamingStrategy namingStrategy,
      ObjectProvider<OnPersistEventListener> persistListeners) {
    this.validatorFactory = validatorFactory;
    this.namingStrategy = namingStrategy;
    this.persistListeners = persistListeners;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void customize(Map<String, Object> hibernateProperties) {
    // The same strategy object serves as both the physical and the implicit naming strategy, so it
    // must implement both Hibernate interfaces.
    hibernateProperties.put("hibernate.physical_naming_strategy", this.namingStrategy);
    hibernateProperties.put("hibernate.implicit_naming_strategy", this.namingStrategy);
    hibernateProperties.put("javax.persistence.validation.factory", this.validatorFactory);
    // The listeners are passed as an ObjectProvider, so they are resolved when the integrator uses
    // them rather than when this configuration is built.
    hibernateProperties.put("hibernate.integrator_provider",
        (IntegratorProvider) () -> List.of(new OnPersistEventIntegrator(this.persistListeners)));
    // The unchecked cast assumes every scanned class implements AttributeConverter. A @Converter
    // class that does not would fail when Hibernate applies it.
    hibernateProperties.put("hibernate.metadata_builder_contributor", (MetadataBuilderContributor) builder ->
        getConverterClasses().forEach(converter -> builder.applyAttributeConverter((Class<AttributeConverter<?, ?>>) converter)));
  }

  // Passing false disables the default component filters, so only classes annotated with
  // @Converter are found. The search is limited to br.com.ralronex.core.converter and its
  // subpackages.
  public static List<Class<?>> getConverterClasses() {
    ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
    scanner.addIncludeFilter(new AnnotationTypeFilter(Converter.class));
    return scanner
      .findCandidateComponents("br.com.ralronex.core.converter")
      .stream()
      .map(BeanDefinition::getBeanClassName)
      .map(HibernateConfiguration::getClass)
      .collect(Collectors.toList());
  }

  // ClassUtils.getClass throws the checked ClassNotFoundException; @SneakyThrows rethrows it
  // undeclared so the method can be used inside the stream.
  @SneakyThrows
  private static Class<?> getClass(String className) {
    return ClassUtils.getClass(className);
  }
}
