/*
 * Checks that errors from the example REST endpoints come back as one JSON error shape with marker
 * headers, and that GlobalControllerExceptionHandler maps each exception type to its HTTP status.
 * Each request is sent with basic authentication and its result goes through expectError, which
 * asserts the fields every error answer shares; callers then chain checks on the exact message.
 * Some cases call the handler directly with a built exception instead of going through MockMvc.
 * The class is @Transactional, so rows saved inside a test are rolled back after it.
 */
package br.com.ralronex.core.exception;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.validation.EloViolation;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import br.com.ralronex.example.PessoaRepository;
import java.io.FileNotFoundException;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

@ExampleTest
@Transactional
class ErrorAnswersTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private PessoaRepository repository;

	@Autowired
	private GlobalControllerExceptionHandler handler;

	@Autowired
	private Validator validator;

	/**
	 * Asserts the status, both marker headers, and that the body repeats the status, carries its
	 * reason phrase as error (404 gives "Not Found"), the fully qualified exception class name,
	 * the request path and a non-empty message; it returns the ResultActions so the caller can add
	 * more expectations.
	 */
	private ResultActions expectError(ResultActions actions, int status, String path, Class<?> exception) throws Exception {
		return actions.andExpect(status().is(status))
				.andExpect(header().string("X-Elo-Exception", "true"))
				.andExpect(header().string("X-Elo-AppName-Exception", "example"))
				.andExpect(jsonPath("$.status").value(status))
				.andExpect(jsonPath("$.error").value(HttpStatus.valueOf(status).getReasonPhrase()))
				.andExpect(jsonPath("$.exception").value(exception.getName()))
				.andExpect(jsonPath("$.path").value(path))
				.andExpect(jsonPath("$.message").isNotEmpty());
	}

	@Test
	void restExceptionsAnswerTheirStatus() throws Exception {
		// An id with no row must answer 404 through RestException with the fixed not-found
		// message.
		expectError(mvc.perform(get("/api/pessoas/999").with(httpBasic("usuario", "usuario"))), 404, "/api/pessoas/999",
				RestException.class).andExpect(jsonPath("$.message").value("Registro não encontrado."));
		Pessoa pessoa = new Pessoa();
		pessoa.setNome("Ana");
		// saveAndFlush writes the row at once, so the POST below, which sends the same id,
		// collides with it and must be answered 409.
		Long id = repository.saveAndFlush(pessoa).getId();
		expectError(mvc.perform(post("/api/pessoas").with(httpBasic("usuario", "usuario"))
				.contentType(MediaType.APPLICATION_JSON).content("{\"id\":" + id + ",\"nome\":\"Outra\"}")), 409,
				"/api/pessoas", RestException.class);
	}

	@Test
	void badRequestsAnswer400() throws Exception {
		// A GET on this endpoint must answer 400 through BadRequestException.
		expectError(mvc.perform(get("/api/exemplo/entidade").with(httpBasic("usuario", "usuario"))), 400,
				"/api/exemplo/entidade", BadRequestException.class);
		// An unknown field path on the model endpoint raises IllegalArgumentException, which the
		// handler also maps to 400.
		expectError(mvc.perform(get("/api/pessoas/model").param("path", "desconhecido").with(httpBasic("usuario", "usuario"))),
				400, "/api/pessoas/model", IllegalArgumentException.class);
		// An empty Pessoa is validated and the violations are handed straight to the handler with
		// a mock request; the body must list exactly one violated field, nome.
		ResponseEntity<ErrorMessage> violation = handler.handleException(
				new ConstraintViolationException(validator.validate(new Pessoa())), new MockHttpServletRequest());
		assertThat(violation.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(violation.getBody().getViolations()).extracting(EloViolation::getField).containsExactly("nome");
	}

	@Test
	void accessDeniedAnswers403AndOthers500() throws Exception {
		// The plain user is refused the schema validation endpoint, so Spring Security's
		// AccessDeniedException must come back as 403.
		expectError(mvc.perform(get("/hibernate/validate").with(httpBasic("usuario", "usuario"))), 403,
				"/hibernate/validate", org.springframework.security.access.AccessDeniedException.class);
		// The registry endpoint raises NotImplementedException here; it falls to 500 and its
		// message reaches the body unchanged.
		expectError(mvc.perform(get("/api/registro").param("modulo", "1").param("nome", "x")
				.with(httpBasic("usuario", "usuario"))), 500, "/api/registro",
				org.apache.commons.lang3.NotImplementedException.class)
				.andExpect(jsonPath("$.message").value("ValidaRegistroService não informado"));
	}

	@Test
	void fileNotFoundAnswersEscapedHtml() {
		// The exception message contains markup, and the answer must carry it HTML-escaped inside
		// an h1, so < and > become &lt; and &gt;, with status 404 and content type text/html.
		ResponseEntity<String> answer = handler.fileNotFound(new FileNotFoundException("<b>relatorio.pdf</b>"));
		assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(answer.getHeaders().getContentType()).isEqualTo(MediaType.TEXT_HTML);
		assertThat(answer.getBody()).isEqualTo("<h1>&lt;b&gt;relatorio.pdf&lt;/b&gt;</h1>");
	}
}
