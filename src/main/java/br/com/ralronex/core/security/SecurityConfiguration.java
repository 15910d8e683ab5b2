/*
 * Configures Spring Security so that every request needs HTTP Basic authentication except the root
 * page, index, error page and the SPA paths. CSRF protection is off, and method-level pre/post and
 * JSR-250 annotations are enabled. The configuration also supplies the auditor that Spring Data
 * auditing reads, taken from the current user name.
 */
package br.com.ralronex.core.security;

import br.com.ralronex.core.utils.SecurityUtils;
import java.util.Optional;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.AuditorAware;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * HTTP Basic com os usuários da aplicação, segurança por método e o SPA liberado.
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true, jsr250Enabled = true)
public class SecurityConfiguration {

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http,
			@Value("${spring.application.name:app}") String applicationName) throws Exception {
		// Matchers are checked in order before anyRequest, so only the listed paths skip
		// authentication; the last pattern uses the spring.application.name property, or app when
		// that property is unset.
		http.csrf().disable()
				.authorizeRequests()
				.antMatchers("/", "/index.html", "/error", "/app/**", "/" + applicationName + "/**").permitAll()
				.anyRequest().authenticated()
				.and()
				.httpBasic();
		return http.build();
	}

	@Bean
	public AuditorAware<String> springSecurityAuditorAware() {
		// An empty Optional is returned when there is no authenticated user, so audit fields are
		// left unset for anonymous or background calls.
		return () -> Optional.ofNullable(SecurityUtils.getUsername());
	}
}
