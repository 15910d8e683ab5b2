package br.com.ralronex.core.rsql.extractor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Operador e argumentos de uma comparação de um campo.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AttributeGetterResult {

    /**
     * The operator and its argument are both kept as plain text.
     */
    private String operator;

    private String value;
}
