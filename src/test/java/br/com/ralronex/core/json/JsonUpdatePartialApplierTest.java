/*
 * Unit-tests JsonUpdatePartialApplier, which applies a list of replace, add and remove operations,
 * each addressed by a slash path, to an object, guided by a MetaModel built from Pedido. The
 * nested classes give Pedido a plain field, an enum keyed by codigo, an embedded object, a
 * many-to-one reference and a one-to-many list. The tests show which paths change the object and
 * which are ignored.
 */
package br.com.ralronex.core.json;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.config.MappingConverters;
import br.com.ralronex.core.json.update.JsonUpdateEnumKey;
import br.com.ralronex.core.json.update.JsonUpdatePartial;
import br.com.ralronex.core.json.update.JsonUpdatePartialApplier;
import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.junit.jupiter.api.Test;

class JsonUpdatePartialApplierTest {

	/**
	 * Only a path ending in codigo may set this enum; a path ending in descricao is ignored.
	 */
	@JsonUpdateEnumKey("codigo")
	public enum Situacao {
		ATIVO, INATIVO
	}

	@Data
	public static class Pedido {

		@Id
		private Long id;

		private String descricao;

		private Situacao situacao;

		@Embedded
		private Endereco endereco;

		@ManyToOne
		private Cliente cliente;

		@OneToMany
		private List<Item> itens = new ArrayList<>();
	}

	@Data
	@Embeddable
	public static class Endereco {

		private String rua;
	}

	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	public static class Cliente {

		@Id
		private Long id;

		private String nome;
	}

	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	@EqualsAndHashCode(of = "id")
	public static class Item {

		@Id
		private Long id;

		private String nome;
	}

	/**
	 * The applier is given the project's configured ObjectMapper.
	 */
	private final JsonUpdatePartialApplier applier = new JsonUpdatePartialApplier()
			.withObjectMapper(MappingConverters.configureObjectMapper(new ObjectMapper()));

	private final MetaModel model = MetaModelLoader.newMetaModel(Pedido.class);

	/**
	 * Starts with descricao "antiga", the given cliente and items with ids 1 and 2; endereco stays
	 * null.
	 */
	private Pedido pedido(Cliente cliente) {
		Pedido pedido = new Pedido();
		pedido.setDescricao("antiga");
		pedido.setCliente(cliente);
		pedido.getItens().add(new Item(1L, "a"));
		pedido.getItens().add(new Item(2L, "b"));
		return pedido;
	}

	private Pedido apply(Pedido pedido, JsonUpdatePartial... updates) {
		return applier.apply(pedido, model, List.of(updates));
	}

	@Test
	void replacesFieldsNestedObjectsAndReferenceKeys() {
		Cliente compartilhado = new Cliente(1L, "Ana");
		// Endereco starts null and must be created to take rua.
		Pedido pedido = apply(pedido(compartilhado), JsonUpdatePartial.replace("/descricao", "nova"),
				JsonUpdatePartial.replace("/endereco/rua", "Rua A"), JsonUpdatePartial.replace("/cliente/id", "2"));
		assertThat(pedido.getDescricao()).isEqualTo("nova");
		assertThat(pedido.getEndereco().getRua()).isEqualTo("Rua A");
		assertThat(pedido.getCliente().getId()).isEqualTo(2L);
		// Replacing the reference key puts a new Cliente with id 2 in place, leaving the shared
		// instance at id 1.
		assertThat(pedido.getCliente()).isNotSameAs(compartilhado);
		assertThat(compartilhado.getId()).isEqualTo(1L);
	}

	@Test
	void addsAndRemovesCollectionItemsByKey() {
		// The add parses the JSON into a new Item with id 3; the remove then takes out the item
		// whose id is 2 and not the one at index 2, which would be id 3, so 1 and 3 remain.
		Pedido pedido = apply(pedido(null), JsonUpdatePartial.add("/itens", "{\"id\":3,\"nome\":\"c\"}"),
				JsonUpdatePartial.remove("/itens/2", null));
		assertThat(pedido.getItens()).extracting(Item::getId).containsExactly(1L, 3L);
	}

	@Test
	void removingTheReferenceKeyClearsTheReference() {
		// Removing the key of a reference sets the whole reference to null.
		assertThat(apply(pedido(new Cliente(1L, "Ana")), JsonUpdatePartial.remove("/cliente/id", null)).getCliente()).isNull();
	}

	@Test
	void refusedPathsChangeNothing() {
		// Changing a non-key field of a reference and a path that does not exist are both ignored
		// without an error.
		Pedido pedido = apply(pedido(new Cliente(1L, "Ana")), JsonUpdatePartial.replace("/cliente/nome", "Outro"),
				JsonUpdatePartial.replace("/inexistente", "x"));
		assertThat(pedido.getCliente()).isEqualTo(new Cliente(1L, "Ana"));
		assertThat(pedido.getDescricao()).isEqualTo("antiga");
	}

	@Test
	void enumKeyClassesTakeOnlyTheirKey() {
		// A path to descricao leaves situacao null; a path to codigo sets the constant INATIVO.
		Pedido pedido = apply(pedido(null), JsonUpdatePartial.replace("/situacao/descricao", "INATIVO"));
		assertThat(pedido.getSituacao()).isNull();
		assertThat(apply(pedido, JsonUpdatePartial.replace("/situacao/codigo", "INATIVO")).getSituacao())
				.isEqualTo(Situacao.INATIVO);
	}
}
