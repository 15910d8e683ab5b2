/*
 * Maps HTTP verbs under /api/pessoas to the inherited findOne, save, update and remove helpers,
 * and each handler passes its arguments straight through. Every request uses Pessoa as both entity
 * and DTO.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.web.rest.BaseResourceDTO;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriComponentsBuilder;

@RestController
@RequestMapping("/api/pessoas")
public class PessoaResource extends BaseResourceDTO<Pessoa, Long, Pessoa> {

	@GetMapping("/{id}")
	public ResponseEntity<Pessoa> get(@PathVariable("id") Long id) {
		return findOne(id);
	}

	@PostMapping
	public ResponseEntity<Pessoa> post(@Valid @RequestBody Pessoa dto, Authentication authentication,
			UriComponentsBuilder builder, HttpServletRequest request) {
		return save(dto, authentication, builder, request);
	}

	/**
	 * The id comes from the path and is passed to update separately from the body.
	 */
	@PutMapping("/{id}")
	public ResponseEntity<Pessoa> put(@RequestBody Pessoa dto, @PathVariable("id") Long id, Authentication authentication) {
		return update(dto, id, authentication);
	}

	@DeleteMapping("/{id}")
	public ResponseEntity<Void> delete(@PathVariable("id") Long id) {
		return remove(id);
	}
}
