/*
 * Checks that enums travel as their code through the core's ObjectMapper: a number for
 * EnderecoTipo and a one-letter string for EntidadeTipo and TipoPessoa. It also checks the JPA
 * converter for TipoPessoa and its listing among Hibernate's converters, and the lookup of
 * ModuloEnum by value.
 */
package br.com.ralronex.core.enumerable;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.config.HibernateConfiguration;
import br.com.ralronex.core.config.MappingConverters;
import br.com.ralronex.core.converter.TipoPessoaEnumConverter;
import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.core.enumerable.common.EntidadeTipo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

class EnumsTest {

	private final ObjectMapper mapper = MappingConverters.configureObjectMapper(new ObjectMapper());

	@Test
	void writtenAndReadAsTheirCode() throws Exception {
		assertThat(mapper.writeValueAsString(EnderecoTipo.COMERCIAL)).isEqualTo("2");
		assertThat(mapper.writeValueAsString(EntidadeTipo.LEGISLATIVO)).isEqualTo("\"L\"");
		assertThat(mapper.writeValueAsString(TipoPessoa.JURIDICA)).isEqualTo("\"J\"");
		assertThat(mapper.readValue("3", EnderecoTipo.class)).isEqualTo(EnderecoTipo.CORRESPONDENCIA);
		assertThat(mapper.readValue("\"R\"", EntidadeTipo.class)).isEqualTo(EntidadeTipo.RPPS);
		assertThat(mapper.readValue("\"F\"", TipoPessoa.class)).isEqualTo(TipoPessoa.FISICA);
		// An unknown code, string or numeric, reads as null instead of failing.
		assertThat(mapper.readValue("\"X\"", TipoPessoa.class)).isNull();
		assertThat(mapper.readValue("9", EnderecoTipo.class)).isNull();
	}

	@Test
	void tipoPessoaConverterStoresTheCode() {
		TipoPessoaEnumConverter converter = new TipoPessoaEnumConverter();
		assertThat(converter.convertToDatabaseColumn(TipoPessoa.FISICA)).isEqualTo("F");
		assertThat(converter.convertToEntityAttribute("J")).isEqualTo(TipoPessoa.JURIDICA);
		// Null passes through as null rather than throwing.
		assertThat(converter.convertToDatabaseColumn(null)).isNull();
		assertThat(HibernateConfiguration.getConverterClasses()).contains(TipoPessoaEnumConverter.class);
	}

	@Test
	void moduloByValue() {
		assertThat(ModuloEnum.getByValue("1")).isEqualTo(ModuloEnum.MODULO_RH);
		// Leading zeros are ignored, so "01" and "1" give the same module; an unknown value gives
		// MODULO_UNDEFINED rather than null.
		assertThat(ModuloEnum.getByValue("01")).isEqualTo(ModuloEnum.MODULO_RH);
		assertThat(ModuloEnum.getByValue("10")).isEqualTo(ModuloEnum.MODULO_COMPRAS);
		assertThat(ModuloEnum.getByValue("98")).isEqualTo(ModuloEnum.MODULO_UNDEFINED);
	}
}
