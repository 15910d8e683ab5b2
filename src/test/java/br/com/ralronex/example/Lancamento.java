/*
 * Entity whose id and two further columns take values from sequences through EloSequence; the
 * sequence name for numero contains ${exercicio}, matching the exercicio field.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * Entidade do schema lógico {@code aise}, numerada por exercício.
 */
@Data
@Entity
@Table(schema = "aise")
public class Lancamento implements EloEntity<Long> {

	@Id
	@EloSequence
	private Long id;

	private Integer exercicio;

	@EloSequence(sequenceName = "s_lancamento_${exercicio}")
	private Long numero;

	@EloSequence(sequenceName = "s_lancamento_codigo")
	private String codigo;
}
