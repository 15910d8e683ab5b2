/*
 * Checks how ContextHolder resolves context values. Values set with setKeyValue serve when no
 * request is bound, and a header on the current request takes priority. Keys the request lacks
 * fall back to the stored values.
 */
package br.com.ralronex.core.web.request;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import java.time.LocalDate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class ContextHolderTest {

	/**
	 * Both holders are reset so request attributes and stored values do not leak into later tests
	 * on the same thread.
	 */
	@AfterEach
	void clear() {
		RequestContextHolder.resetRequestAttributes();
		ContextHolder.clear();
	}

	@Test
	void requestHeadersWinOverThreadValues() {
		ContextHolder.setKeyValue("ENTIDADE", "1");
		ContextHolder.setKeyValue("EXERCICIO", "2024");
		ContextHolder.setKeyValue("COMPETENCIA", "2");
		assertThat(ContextHolder.hasHeadersValue()).isFalse();
		assertThat(ContextHolder.getHeaderValueEntidade()).isEqualTo(1);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("ENTIDADE", "5");
		request.addHeader("MODULO", "10");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		assertThat(ContextHolder.hasHeadersValue()).isTrue();
		assertThat(ContextHolder.getHeaderValueEntidade()).isEqualTo(5);
		// EXERCICIO 2024 and COMPETENCIA 2 come from stored values, giving 29 February 2024 as the
		// competence end. An unset key reads as "0", and after clear the year reads as 0.
		assertThat(ContextHolder.getHeaderValueExercicio()).isEqualTo(2024);
		assertThat(ContextHolder.getHeaderValueModulo()).isEqualTo(ModuloEnum.MODULO_COMPRAS);
		assertThat(ContextHolder.getHeaderValueFimCompetenciaLogada()).isEqualTo(LocalDate.of(2024, 2, 29));
		assertThat(ContextHolder.getHeaderValue("VERSAO_PPA")).isEqualTo("0");
		ContextHolder.clear();
		assertThat(ContextHolder.getHeaderValueExercicio()).isZero();
	}
}
