/*
 * Builds the Liquibase runner and a schema initializer from the application's DataSource. It
 * applies only when multitenant.enabled is false or unset. Liquibase settings come from
 * LiquibasePropertiesCustom, and the no-liquibase profile can suppress the migration run.
 */
package br.com.ralronex.core.config;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.sql.init.SqlInitializationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;

/**
 * Configuração do liquibase.
 *
 */
@Configuration
@EnableConfigurationProperties({ LiquibasePropertiesCustom.class, SqlInitializationProperties.class })
@ConditionalOnProperty(name = "multitenant.enabled", havingValue = "false", matchIfMissing = true)
public class LiquibaseConfiguration {

  @Bean
  public SpringLiquibase liquibase(LiquibasePropertiesCustom properties, DataSource datasource, Environment env) {
    SpringLiquibase liquibase = new SpringLiquibase();
    liquibase.setClearCheckSums(properties.isClearChecksums());
    liquibase.setChangeLog(properties.getChangeLog());
    liquibase.setContexts(properties.getContexts());
    liquibase.setDataSource(datasource);
    liquibase.setDefaultSchema(properties.getDefaultSchema());
    liquibase.setDropFirst(properties.isDropFirst());

    // When the no-liquibase profile is active, it takes precedence, and migrations are skipped
    // even if the enabled property is true.
    if (env.acceptsProfiles(Profiles.of("no-liquibase"))) {
      liquibase.setShouldRun(false);
    } else {
      liquibase.setShouldRun(properties.isEnabled());
    }

    liquibase.setLabels(properties.getLabels());
    liquibase.setChangeLogParameters(properties.getParameters());
    liquibase.setRollbackFile(properties.getRollbackFile());

    return liquibase;
  }

  // This is the bean type that DatabaseInitializerDetector reports as a database initializer.
  @Bean
  public DataSourceSchemaInitializer dataSourceSchemaInitializer(final DataSource dataSource, final SqlInitializationProperties sqlInitializationProperties) {
    return new DataSourceSchemaInitializer(dataSource, sqlInitializationProperties);
  }
}
