/*
 * Checks reflection helpers against the injected repository proxy, and a comparator built from a
 * field name.
 */
package br.com.ralronex.core.utils;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.aop.AopRepositoryUtils;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import br.com.ralronex.example.PessoaRepository;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

@ExampleTest
class ReflectionCallersTest {

	@Autowired
	private PessoaRepository repository;

	@Test
	void repositoryDomainClass() {
		// The proxy resolves to its PessoaRepository interface and its Pessoa entity, and no
		// filter definition is found for it.
		Optional<Class<?>> domainRepository = AopRepositoryUtils.getDomainRepository(repository);
		assertThat(domainRepository).contains(PessoaRepository.class);
		assertThat(AopRepositoryUtils.getDomainClass(repository)).contains(Pessoa.class);
		assertThat(AopRepositoryUtils.getFilterDef(domainRepository)).isEmpty();
	}

	@Test
	void comparingFieldSortsWithNullsLast() {
		List<Pessoa> pessoas = new ArrayList<>();
		for (String nome : new String[] { "Bia", null, "Ana" }) {
			Pessoa pessoa = new Pessoa();
			pessoa.setNome(nome);
			pessoas.add(pessoa);
		}
		// The comparator reads nome by its name and sorts ascending, placing the null name after
		// both strings, so Bia, null, Ana becomes Ana, Bia, null.
		pessoas.sort(Comparators.comparingField(Pessoa.class, "nome"));
		assertThat(pessoas).extracting(Pessoa::getNome).containsExactly("Ana", "Bia", null);
	}
}
