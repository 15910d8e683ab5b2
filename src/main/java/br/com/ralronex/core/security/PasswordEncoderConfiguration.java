/*
 * Exposes a PasswordEncoder bean that encodes with EloHashUtils.montarSenha and checks a login by
 * encoding the raw password again and comparing the result with the stored value.
 */
package br.com.ralronex.core.security;

import br.com.ralronex.core.utils.EloHashUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Senhas conferidas com a assinatura da suíte ({@link EloHashUtils#montarSenha(String)}).
 */
@Configuration
public class PasswordEncoderConfiguration {

	@Bean
	public PasswordEncoder passwordEncoder() {
		return new PasswordEncoder() {
			@Override
			public String encode(CharSequence rawPassword) {
				return EloHashUtils.montarSenha(rawPassword.toString());
			}

			@Override
			public boolean matches(CharSequence rawPassword, String encodedPassword) {
				// The comparison ignores case, so a stored value that differs only in letter case
				// still matches.
				return encode(rawPassword).equalsIgnoreCase(encodedPassword);
			}
		};
	}
}
