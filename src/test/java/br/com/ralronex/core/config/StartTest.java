package br.com.ralronex.core.config;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
class StartTest {

	@Autowired
	private TestRestTemplate rest;

	@Test
	void startsAndAsksForCredentials() {
		assertThat(rest.getForEntity("/api/app-info/exercicios/1", String.class).getStatusCode())
				.isEqualTo(HttpStatus.UNAUTHORIZED);
		assertThat(rest.withBasicAuth("usuario", "usuario").getForEntity("/api/app-info/exercicios/1", String.class)
				.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(rest.withBasicAuth("usuario", "errada").getForEntity("/api/app-info/exercicios/1", String.class)
				.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
	}
}
