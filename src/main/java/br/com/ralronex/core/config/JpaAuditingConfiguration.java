/*
 * Turns on Spring Data JPA auditing, taking the current auditor from the bean named
 * springSecurityAuditorAware.
 */
package br.com.ralronex.core.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@Configuration
@EnableJpaAuditing(auditorAwareRef = "springSecurityAuditorAware")
public class JpaAuditingConfiguration { }
