package br.com.ralronex.core.client;

import org.springframework.context.annotation.Configuration;

/**
 * Configuração dos clientes REST do core.
 */
@Configuration
public class ClientConfiguration {
}
