/*
 * JPA converter for TipoPessoa stored as a String; autoApply makes JPA use it for every TipoPessoa
 * attribute.
 */
package br.com.ralronex.core.converter;

import br.com.ralronex.core.enumerable.common.TipoPessoa;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoPessoaEnumConverter extends AbstractEnumAttributeConverter<TipoPessoa, String> {
}
