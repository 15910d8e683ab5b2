/*
 * Spring configuration that pulls eleven configuration classes into the context through @Import,
 * binds RalronexProperties from the application's configuration properties, and scans the
 * br.com.ralronex.core package for components. Adding this one class to an application context is
 * enough to bring in everything listed here.
 */
package br.com.ralronex.core;

import br.com.ralronex.core.client.ClientConfiguration;
import br.com.ralronex.core.config.DBConfigConfiguration;
import br.com.ralronex.core.config.RalronexProperties;
import br.com.ralronex.core.config.HibernateConfiguration;
import br.com.ralronex.core.config.LiquibaseConfiguration;
import br.com.ralronex.core.config.ValidationConfiguration;
import br.com.ralronex.core.config.WebConfiguration;
import br.com.ralronex.core.config.WebConfigurer;
import br.com.ralronex.core.resource.support.InfoAppContributor;
import br.com.ralronex.core.security.PasswordEncoderConfiguration;
import br.com.ralronex.core.security.SecurityConfiguration;
import br.com.ralronex.core.security.UserDetailsServiceConfiguration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
	// Classes named in @Import are registered even when they lie outside the scanned package, so
	// this list stays in effect if the scan root changes.
	DBConfigConfiguration.class,
	HibernateConfiguration.class,
	LiquibaseConfiguration.class,
	ValidationConfiguration.class,
	PasswordEncoderConfiguration.class,
	WebConfigurer.class,
	UserDetailsServiceConfiguration.class,
	ClientConfiguration.class,
	InfoAppContributor.class,
	WebConfiguration.class,
	SecurityConfiguration.class
})
@EnableConfigurationProperties(RalronexProperties.class)
@ComponentScan("br.com.ralronex.core")
public class CoreConfiguration {
	
}
