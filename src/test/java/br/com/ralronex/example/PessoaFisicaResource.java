/*
 * Serves Pessoa through the inherited base resource at /api/pessoas-fisicas.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.web.rest.BaseResourceDTO;
import java.util.Optional;
import javax.servlet.http.HttpServletRequest;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * As pessoas físicas: um filtro padrão combinado com a busca.
 */
@RestController
@RequestMapping("/api/pessoas-fisicas")
public class PessoaFisicaResource extends BaseResourceDTO<Pessoa, Long, Pessoa> {

	/**
	 * Returns the same RSQL filter for every request and ignores its argument, so every search
	 * here is limited to tipoPessoa F.
	 */
	@Override
	protected Optional<String> defaultSearchFilter(HttpServletRequest request) {
		return Optional.of("tipoPessoa==F");
	}
}
