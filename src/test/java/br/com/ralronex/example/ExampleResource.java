/*
 * REST handlers under /api/exemplo: two return the value resolved by the HeaderEntidade argument,
 * and three return fixed Resumo objects as a single object, a list and a page.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.annotation.HeaderEntidade;
import br.com.ralronex.core.json.EloFilterable;
import br.com.ralronex.core.web.advice.JsonFilterFields;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers do exemplo para {@link HeaderEntidade} e o filtro de campos JSON.
 */
@RestController
@RequestMapping("/api/exemplo")
public class ExampleResource {

	@Getter
	@AllArgsConstructor
	@JsonFilterFields(of = { "nome" })
	public static class Resumo implements EloFilterable {

		private final String nome;

		private final String apelido;
	}

	@GetMapping("/entidade")
	public Long entidade(@HeaderEntidade Long entidade) {
		return entidade;
	}

	/**
	 * A missing header is allowed here, and String.valueOf then turns the null Long into the text
	 * "null".
	 */
	@GetMapping("/entidade-opcional")
	public String entidadeOpcional(@HeaderEntidade(required = false) Long entidade) {
		return String.valueOf(entidade);
	}

	@GetMapping("/resumo")
	public Resumo resumo() {
		return new Resumo("Ana", "Aninha");
	}

	@GetMapping("/resumos")
	public List<Resumo> resumos() {
		return List.of(resumo(), new Resumo("Bia", "Bibi"));
	}

	/**
	 * PageImpl is built from the whole two-item list, so it is a single page whose total is 2.
	 */
	@GetMapping("/resumos/pagina")
	public Page<Resumo> pagina() {
		return new PageImpl<>(resumos());
	}
}
