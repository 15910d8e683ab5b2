/*
 * Person type enum whose JSON form is its one-letter code, "F" or "J". VALUES, built from the
 * constants, turns a code back into a constant when JSON is read.
 */
package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoPessoa implements EnumConverter<TipoPessoa, String> {
    FISICA("F", "Pessoa Física"),
    JURIDICA("J", "Pessoa Jurídica");

    /**
     * Initialized after the constants exist, since enum constants are created before the other
     * static fields.
     */
    public static final EnumValues<TipoPessoa, String> VALUES = EnumUtils.getEnumValuesMap(TipoPessoa.class);

    private final String codigo;

    private final String descricao;

    private TipoPessoa(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Jackson writes the code rather than the constant name, e.g. JURIDICA is serialized as "J".
     */
    @JsonValue
    public String getValue() {
        return codigo;
    }

    /**
     * Reading JSON maps the code back through VALUES, so "F" becomes FISICA.
     */
    @JsonCreator
    public static TipoPessoa fromValue(String value) {
        return VALUES.getEnum(value);
    }
}
