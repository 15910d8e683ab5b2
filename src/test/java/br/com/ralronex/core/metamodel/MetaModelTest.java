/*
 * Checks how MetaModelLoader builds a MetaModel from a class's fields and annotations, once
 * through the example resource's model endpoint and once directly on the local sample classes. The
 * samples cover an inherited id, captions on fields and getters, excluded, ignored and transient
 * fields, a custom path, embedded objects, a one-to-many collection, a self reference and an
 * embedded object limited to some fields.
 */
package br.com.ralronex.core.metamodel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelFieldPath;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.core.metamodel.annotation.ToModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.example.ExampleTest;
import java.util.List;
import java.util.Set;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;

@ExampleTest
class MetaModelTest {

	@Autowired
	private MockMvc mvc;

	/**
	 * The id declared here comes first in the field order of Pedido.
	 */
	static class Base {

		@Id
		private Long id;
	}

	/**
	 * oculto is excluded even though it has a getter.
	 */
	@ToModel(exclude = "oculto")
	static class Pedido extends Base {

		@Caption("Descrição")
		private String descricao;

		private String oculto;

		@MetaModelIgnore
		private String ignorado;

		/**
		 * The transient field is kept and marked as a calculated field.
		 */
		@Transient
		private String calculado;

		@MetaModelFieldPath("cliente_nome")
		private String nomeCliente;

		@Embedded
		private Endereco endereco;

		@OneToMany
		private Set<Item> itens;

		/**
		 * This self reference gets no nested fields and cannot be changed.
		 */
		@ManyToOne
		private Pedido origem;

		/**
		 * Only rua is loaded for this embedded object, while endereco keeps both of its fields.
		 */
		@Embedded
		@ToModel(of = "rua")
		private Endereco entrega;

		public String getOculto() {
			return oculto;
		}

		/**
		 * A caption on the getter applies to the field.
		 */
		@Caption("Nome do cliente")
		public String getNomeCliente() {
			return nomeCliente;
		}
	}

	@Embeddable
	static class Endereco {

		private String rua;

		private String cep;
	}

	/**
	 * numero becomes the id of the itens relation, and the back reference pedido gets no nested
	 * fields.
	 */
	static class Item {

		@Id
		private Integer numero;

		private Pedido pedido;
	}

	@Test
	void modelOfTheExampleResource() throws Exception {
		// The endpoint serializes the model without clazz, lists enum options with codigo and
		// descricao, and marks cidade as an unchangeable MANY_TO_ONE with nested full paths.
		mvc.perform(get("/api/pessoas/model").with(httpBasic("usuario", "usuario"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.dataType").value("Pessoa"))
				.andExpect(jsonPath("$.clazz").doesNotExist())
				.andExpect(jsonPath("$.fields.id.primaryKey").value(true))
				.andExpect(jsonPath("$.fields.nome.caption").value("Nome"))
				.andExpect(jsonPath("$.fields.nascimento.dataType").value("LocalDate"))
				.andExpect(jsonPath("$.fields.tipoPessoa.enumOptions[0].codigo").value("F"))
				.andExpect(jsonPath("$.fields.tipoPessoa.enumOptions[1].descricao").value("Pessoa Jurídica"))
				.andExpect(jsonPath("$.fields.cidade.relation").value("MANY_TO_ONE"))
				.andExpect(jsonPath("$.fields.cidade.changeable").value(false))
				.andExpect(jsonPath("$.fields.cidade.fields.nome.fieldFullPath").value("cidade.nome"));
		// The path parameter returns a single field instead of the whole model; an unknown nested
		// path answers 400.
		mvc.perform(get("/api/pessoas/model").param("path", "tipoPessoa").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.fieldName").value("tipoPessoa"))
				.andExpect(jsonPath("$.caption").value("Tipo"));
		mvc.perform(get("/api/pessoas/model").param("path", "cidade.desconhecido").with(httpBasic("usuario", "usuario")))
				.andExpect(status().isBadRequest());
	}

	@Test
	void fieldsFromAnnotationsAndRelations() {
		MetaModel model = MetaModelLoader.newMetaModel(Pedido.class);
		// Fields follow the inherited id and then declaration order, without oculto and ignorado.
		assertThat(model.getFields().keySet()).containsExactly("id", "descricao", "calculado", "nomeCliente", "endereco",
				"itens", "origem", "entrega");
		assertThat(model.getCaption("descricao")).isEqualTo("Descrição");
		assertThat(model.getCaption("nomeCliente")).isEqualTo("Nome do cliente");
		// Without a caption the field name is used, and the index in the path is skipped.
		assertThat(model.getCaption("itens[0].numero")).isEqualTo("numero");
		assertThat(model.findFieldByPath("calculado").isCalculatedModel()).isTrue();
		assertThat(model.findFieldByPath("nomeCliente").getFieldFullPath()).isEqualTo("cliente_nome");
		assertThat(model.findFieldByPath("endereco").getRelation()).contains(MetaModelRelation.EMBEDDED);
		assertThat(model.findFieldByPath("endereco.rua").getFieldFullPath()).isEqualTo("endereco.rua");
		MetaModelField itens = model.findFieldByPath("itens");
		assertThat(itens.getClazz()).isEqualTo(Item.class);
		assertThat(itens.getRelation()).contains(MetaModelRelation.ONE_TO_MANY);
		assertThat(itens.getId().map(MetaModelField::getFieldName)).contains("numero");
		assertThat(model.findFieldByPath("itens.pedido").getFields()).isEmpty();
		assertThat(model.findFieldByPath("origem").getFields()).isEmpty();
		assertThat(model.findFieldByPath("entrega").getFields().keySet()).containsExactly("rua");
		assertThat(model.findFieldByPath("endereco").getFields().keySet()).containsExactly("rua", "cep");
		assertThat(model.findFieldByPath("origem").isChangeable()).isFalse();
		assertThat(model.findFieldByPath("descricao").getRelation()).isEmpty();
		// findFieldByPath returns null for an unknown path, while byPath and getCaption throw
		// IllegalArgumentException.
		assertThat(model.findFieldByPath("inexistente")).isNull();
		assertThatThrownBy(() -> model.byPath("endereco.numero")).isInstanceOf(IllegalArgumentException.class);
		assertThatThrownBy(() -> model.getCaption("x")).isInstanceOf(IllegalArgumentException.class);
		// A list of field names limits the top-level fields to those named.
		assertThat(MetaModelLoader.newMetaModel(Pedido.class, List.of("descricao")).getFields().keySet())
				.containsExactly("descricao");
	}
}
