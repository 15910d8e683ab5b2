/*
 * Enum of six constants, each with a one-letter String code and a description. Jackson serializes
 * a constant to its code and reads codes back through fromValue. fromValue returns null when
 * VALUES has no match, and orDefault turns such a null into DEFAULT.
 */
package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum EntidadeTipo implements EnumConverter<EntidadeTipo, String> {
    EXECUTIVO("E", "Executivo"),
    LEGISLATIVO("L", "Legislativo"),
    ADMINISTRACAO_INDIRETA("A", "Administração Indireta"),
    RPPS("R", "RPPS"),
    ADMINISTRACAO_DIRETA("D", "Administração Direta"),
    CONSORCIO("C", "Consórcio");
    /**
     * Built during class initialization once all six constants exist, so fromValue can rely on it
     * from the first call.
     */
    public static final EnumValues<EntidadeTipo, String> VALUES = EnumUtils.getEnumValuesMap(EntidadeTipo.class);
    public static final EntidadeTipo DEFAULT = EXECUTIVO;

    private final String codigo;
    private final String descricao;

    private EntidadeTipo(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    @JsonValue
    public String getValue() {
        return codigo;
    }

    @JsonCreator
    public static EntidadeTipo fromValue(String value) {
        return VALUES.getEnum(value);
    }

    /**
     * Example: orDefault(null) gives EXECUTIVO, and orDefault(RPPS) gives RPPS unchanged.
     */
    public static EntidadeTipo orDefault(EntidadeTipo tipo) {
        if (tipo == null) {
            return DEFAULT;
        }
        return tipo;
    }
}
