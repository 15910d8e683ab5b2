/*
 * Checks that filter expressions become quoted Portuguese phrases built from field captions.
 * Inside parentheses, ';' joins with "e" and ',' joins with "ou". A lone comparison gets no
 * parentheses, and an absent filter gives an empty string.
 */
package br.com.ralronex.core.rsql;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.example.Pessoa;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class RsqlDescriptionVisitorTest {

	@Test
	void describesFiltersInPortuguese() {
		assertThat(RsqlDescriptionVisitor.parse(Optional.of("nome==*ana*;tipoPessoa==F"), Pessoa.class))
				.isEqualTo("(\"Nome contém *ana*\" e \"Tipo igual F\")");
		assertThat(RsqlDescriptionVisitor.parse(Optional.of("apelido==null,cidade.nome!=null"), Pessoa.class))
				.isEqualTo("(\"Apelido é nulo\" ou \"Cidade não é nulo\")");
		assertThat(RsqlDescriptionVisitor.parse(Optional.of("salario=gt=10"), Pessoa.class)).isEqualTo("\"Salário maior 10\"");
		assertThat(RsqlDescriptionVisitor.parse(Optional.empty(), Pessoa.class)).isEmpty();
	}
}
