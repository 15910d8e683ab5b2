package br.com.ralronex.core.validation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Violação de uma regra de validação: mensagem, título e caminho do campo.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EloViolation {

	private String message;

	private String caption;

	private String field;

	@JsonIgnore
	private Class<?> clazz;
}
