/*
 * Seeds two cities and three people through a given EntityManager and returns the people. Cities
 * are persisted first so that each person refers to a managed city. The final flush writes the
 * rows for later queries in the same transaction, so callers must already hold one.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import javax.persistence.EntityManager;

/**
 * Linhas de exemplo para os testes de busca: Ana (F, Curitiba), João (J, São Paulo) e Bia (F, sem cidade).
 */
public final class ExampleData {

	private ExampleData() {
	}

	public static List<Pessoa> pessoas(EntityManager entityManager) {
		Cidade curitiba = new Cidade(1L, "Curitiba");
		Cidade saoPaulo = new Cidade(2L, "São Paulo");
		entityManager.persist(curitiba);
		entityManager.persist(saoPaulo);
		// The third person has no nickname and no city, which gives searches rows where those
		// columns are null.
		List<Pessoa> pessoas = List.of(
				pessoa("Ana Souza", "Aninha", TipoPessoa.FISICA, "1990-01-10", "2025-03-10T10:00", "1000", curitiba),
				pessoa("João Silva", "João", TipoPessoa.JURIDICA, "1985-05-20", "2025-03-11T09:00", "3000", saoPaulo),
				pessoa("Bia", null, TipoPessoa.FISICA, "2000-12-01", "2025-03-10T23:59", "2000", null));
		pessoas.forEach(entityManager::persist);
		entityManager.flush();
		return pessoas;
	}

	/**
	 * Parses ISO text: "1990-01-10" becomes a LocalDate, "2025-03-10T10:00" a LocalDateTime and
	 * "1000" a BigDecimal of scale 0; malformed text throws.
	 */
	private static Pessoa pessoa(String nome, String apelido, TipoPessoa tipo, String nascimento, String cadastro,
			String salario, Cidade cidade) {
		Pessoa pessoa = new Pessoa();
		pessoa.setNome(nome);
		pessoa.setApelido(apelido);
		pessoa.setTipoPessoa(tipo);
		pessoa.setNascimento(LocalDate.parse(nascimento));
		pessoa.setCadastro(LocalDateTime.parse(cadastro));
		pessoa.setSalario(new BigDecimal(salario));
		pessoa.setCidade(cidade);
		return pessoa;
	}
}
