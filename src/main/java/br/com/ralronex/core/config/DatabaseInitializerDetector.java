/*
 * Marks DataSourceSchemaInitializer beans as database initializers for Spring Boot's
 * initialization-dependency detection, so beans that depend on database initialization wait for
 * them.
 */
package br.com.ralronex.core.config;

import java.util.Collections;
import java.util.Set;

import org.springframework.boot.sql.init.dependency.AbstractBeansOfTypeDatabaseInitializerDetector;

public class DatabaseInitializerDetector extends AbstractBeansOfTypeDatabaseInitializerDetector {

  @Override
  protected Set<Class<?>> getDatabaseInitializerBeanTypes() {
    return Collections.singleton(DataSourceSchemaInitializer.class);
  }

  @Override
  public int getOrder() {
    // A negative order places this detector ahead of detectors with higher order values.
    return -1;
  }
}
