package br.com.ralronex.example;

import br.com.ralronex.core.CoreConfiguration;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * A aplicação de exemplo: importa o core como os serviços da suíte.
 */
@SpringBootApplication
@Import(CoreConfiguration.class)
public class ExampleApplication {

	/**
	 * CoreConfiguration is imported explicitly because scanning from this package does not reach
	 * br.com.ralronex.core.
	 */
	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
