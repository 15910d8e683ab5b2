package br.com.ralronex.core.enumerable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Uma opção de um enum: código, descrição e a constante.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnumValue<E, V> {

	private V codigo;

	private String descricao;

	@JsonIgnore
	private E value;
}
