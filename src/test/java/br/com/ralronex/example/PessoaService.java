/*
 * CRUD service for Pessoa that hands PessoaRepository to the inherited CrudService constructor,
 * which supplies the operations.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.service.support.CrudService;
import org.springframework.stereotype.Service;

@Service
public class PessoaService extends CrudService<Pessoa, Long> {

	public PessoaService(PessoaRepository repository) {
		super(repository);
	}
}
