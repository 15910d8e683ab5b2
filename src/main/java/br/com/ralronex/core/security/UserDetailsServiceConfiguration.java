package br.com.ralronex.core.security;

import javax.sql.DataSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.provisioning.JdbcUserDetailsManager;

/**
 * Usuários lidos das tabelas {@code users} e {@code authorities} da aplicação.
 */
@Configuration
public class UserDetailsServiceConfiguration {

	@Bean
	public JdbcUserDetailsManager userDetailsService(DataSource dataSource) {
		return new JdbcUserDetailsManager(dataSource);
	}
}
