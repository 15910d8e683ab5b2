package br.com.ralronex.core.resource.support;

import org.springframework.context.annotation.Configuration;

/**
 * Contribuição do core às informações da aplicação.
 */
@Configuration
public class InfoAppContributor {
}
