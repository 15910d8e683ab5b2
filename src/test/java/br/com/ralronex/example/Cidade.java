/*
 * JPA entity for a city with a caption per column; its id has no generator, so callers such as
 * ExampleData set it themselves.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import javax.persistence.Entity;
import javax.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class Cidade implements EloEntity<Long> {

	@Id
	@Caption("Código")
	private Long id;

	@Caption("Cidade")
	private String nome;
}
