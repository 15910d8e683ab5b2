/*
 * Enum of three constants, each with a Long code and a description. Jackson writes a constant as
 * its code through getValue. It reads a code back through fromValue, which looks it up in VALUES,
 * so an unknown or null code deserializes to null.
 */
package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum EnderecoTipo implements EnumConverter<EnderecoTipo, Long> {

	RESIDENCIAL(1L, "Residencial"),
	COMERCIAL(2L, "Comercial"),
	CORRESPONDENCIA(3L, "Correspondência");

	private final Long codigo;
	private final String descricao;
	private static final EnumValues<EnderecoTipo, Long> VALUES;

	static {
		// Runs after the three constants are built, because enum constants initialize before other
		// statics, so the lookup sees all of them.
		VALUES = EnumUtils.getEnumValuesMap(EnderecoTipo.class);
	}

	private EnderecoTipo(final Long codigo, final String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getDescricao() {
		return this.descricao;
	}

	@JsonValue
	public Long getValue() {
		return this.codigo;
	}

	@JsonCreator
	public static final EnderecoTipo fromValue(Long value) {
		return VALUES.getEnum(value);
	}
}
