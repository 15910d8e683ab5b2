/*
 * Checks that the validation errors built by GlobalControllerExceptionHandler carry, for each
 * field, a caption from the entity's metamodel along with the field path and the message. A field
 * the metamodel lacks keeps its own name as the caption instead of failing the response.
 */
package br.com.ralronex.core.exception;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.validation.EloViolation;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;

@ExampleTest
class CaptionsInErrorsTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private GlobalControllerExceptionHandler handler;

	@Test
	void beanValidationViolationsCarryTheCaption() throws Exception {
		// A blank nome fails bean validation, so the response is 400 with the caption Nome.
		mvc.perform(post("/api/pessoas").with(httpBasic("usuario", "usuario")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"nome\":\" \"}")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.violations[0].field").value("nome"))
				.andExpect(jsonPath("$.violations[0].caption").value("Nome"))
				.andExpect(jsonPath("$.violations[0].message").isNotEmpty());
	}

	@Test
	void aFieldTheModelLacksKeepsItsName() {
		// Built directly to reach a field the model lacks; MetaModel.getCaption throws for such a
		// path, and the result shows the field name is used instead.
		BindException error = new BindException(new Pessoa(), "pessoa");
		error.addError(new FieldError("pessoa", "inexistente", "inválido"));
		EloViolation violation = handler.handleBindException(new MockHttpServletRequest(), error).getBody().getViolations()
				.iterator().next();
		assertThat(violation.getCaption()).isEqualTo("inexistente");
		assertThat(violation.getMessage()).isEqualTo("inválido");
	}
}
