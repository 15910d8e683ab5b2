package br.com.ralronex.core.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Campo chave de uma sequence: o nome do campo e o da coluna.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class KeyField {

	private String fieldName;

	private String columnName;
}
