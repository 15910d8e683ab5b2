/*
 * Exercises the JPA support layer against the example H2 database: the generator that numbers
 * Lancamento rows, saving a referenced entity that does not exist yet, attribute converters,
 * unproxying of lazy references, the naming strategy's schema mapping, the schema validation
 * endpoint and the database information service. Most tests are @Transactional and roll back.
 * schemaValidation is not, because it alters tables, so it puts them back in a finally block.
 */
package br.com.ralronex.core.jpa;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.jpa.hibernate.information.DataBaseInformationAccess;
import br.com.ralronex.core.jpa.hibernate.information.DataBaseInformationUtils;
import br.com.ralronex.core.jpa.hibernate.information.TableDependencies;
import br.com.ralronex.core.jpa.hibernate.naming.RalronexNamingStrategy;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.jpa.support.JpaUtil;
import br.com.ralronex.example.Cidade;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Lancamento;
import br.com.ralronex.example.Pessoa;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import java.util.List;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.tool.schema.extract.spi.TableInformation;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

@ExampleTest
class JpaSupportTest {

	@Autowired
	private EntityManager entityManager;

	@Autowired
	private EntityManagerFactory entityManagerFactory;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private RalronexNamingStrategy namingStrategy;

	@Autowired
	private DataBaseInformationAccess information;

	@Autowired
	private MockMvc mvc;

	/**
	 * Persists without flushing; the tests read id, numero and codigo right after this call, so
	 * those values are filled at persist time.
	 */
	private Lancamento lancamento(Integer exercicio, Long numero) {
		Lancamento lancamento = new Lancamento();
		lancamento.setExercicio(exercicio);
		lancamento.setNumero(numero);
		entityManager.persist(lancamento);
		return lancamento;
	}

	@Test
	@Transactional
	void eloSequenceNumbersFromTheTableMaximumPerKey() {
		// Seeds two rows: the highest id is 41, exercicio 2025 has numero 7 and exercicio 2026 has
		// numero 3.
		jdbcTemplate.update("insert into h2_aise.Lancamento (id, exercicio, numero) values (40, 2025, 7), (41, 2026, 3)");
		Lancamento primeiro = lancamento(2025, null);
		// The id is the table maximum plus one (41 + 1 = 42), numero is the highest numero for
		// exercicio 2025 plus one (7 + 1 = 8), and codigo starts at "1".
		assertThat(primeiro.getId()).isEqualTo(42L);
		assertThat(primeiro.getNumero()).isEqualTo(8L);
		assertThat(primeiro.getCodigo()).isEqualTo("1");
		// Exercicio 2026 counts on its own: 3 + 1 = 4.
		assertThat(lancamento(2026, null).getNumero()).isEqualTo(4L);
		// The next 2025 number follows the 8 given above, although nothing has been flushed yet.
		assertThat(lancamento(2025, null).getNumero()).isEqualTo(9L);
		// An explicit numero is kept as given.
		assertThat(lancamento(2025, 99L).getNumero()).isEqualTo(99L);
		entityManager.flush();
		// Two seeded rows plus four persisted ones make 6.
		assertThat(jdbcTemplate.queryForObject("select count(*) from h2_aise.Lancamento", Integer.class)).isEqualTo(6);
		// Asks the generator directly for the third declared field of Lancamento with primeiro as
		// the entity; 99 is now the highest 2025 numero, so the answer is 100.
		assertThat(EloSequenceGenerator.getNext(jdbcTemplate, Lancamento.class.getDeclaredFields()[2], Lancamento.class,
				entityManagerFactory, namingStrategy, "s_lancamento_avulso", null, primeiro)).isEqualTo(100L);
	}

	@Test
	@Transactional
	void saveIfNotExistsPersistsTheMissingReference() {
		Pessoa ana = new Pessoa();
		ana.setNome("Ana");
		// The Cidade is new and never persisted on its own; the first flush must insert it for the
		// reference.
		ana.setCidade(new Cidade(7L, "Londrina"));
		entityManager.persist(ana);
		entityManager.flush();
		Pessoa bia = new Pessoa();
		bia.setNome("Bia");
		bia.setCidade(new Cidade(7L, "Londrina"));
		entityManager.persist(bia);
		entityManager.flush();
		// The second person reuses the row written for the first instead of inserting Cidade 7
		// again.
		assertThat(jdbcTemplate.queryForObject("select count(*) from Cidade where id = 7", Integer.class)).isEqualTo(1);
	}

	@Test
	@Transactional
	void coreConvertersAreAppliedToTheEntities() {
		Pessoa pessoa = new Pessoa();
		pessoa.setNome("Juca");
		pessoa.setTipoPessoa(TipoPessoa.JURIDICA);
		entityManager.persist(pessoa);
		entityManager.flush();
		// The converter stores TipoPessoa.JURIDICA as the code "J".
		assertThat(jdbcTemplate.queryForObject("select tipoPessoa from Pessoa where id = ?", String.class, pessoa.getId()))
				.isEqualTo("J");
	}

	@Getter
	@Setter
	public static class ComCidade {

		private Cidade cidade;
	}

	/**
	 * The cidade field is declared only in the superclass, so unproxying this class must also walk
	 * inherited fields.
	 */
	public static class ComCidadeHerdada extends ComCidade {
	}

	@Test
	@Transactional
	void unproxiesLazyReferencesAndInheritedFields() {
		entityManager.persist(new Cidade(9L, "Cascavel"));
		entityManager.flush();
		// Clearing the persistence context makes getReference return an uninitialized proxy
		// instead of the managed instance.
		entityManager.clear();
		// The result must be of exactly the Cidade class, not a proxy subclass, with its data
		// loaded.
		assertThat(JpaUtil.initializeAndUnproxy(entityManager.getReference(Cidade.class, 9L)))
				.isExactlyInstanceOf(Cidade.class).extracting(Cidade::getNome).isEqualTo("Cascavel");
		ComCidadeHerdada herdada = new ComCidadeHerdada();
		herdada.setCidade(entityManager.getReference(Cidade.class, 9L));
		// For a plain object, the proxy held in the inherited field is replaced by the real
		// Cidade.
		assertThat(JpaUtil.initializeAndUnproxy(herdada).getCidade()).isExactlyInstanceOf(Cidade.class);
	}

	@Test
	void physicalNamesKeepTheNameAndMapTheSchema() {
		// Only the schema aise is mapped, to h2_aise; other schemas and unqualified table names
		// pass through unchanged.
		assertThat(namingStrategy.schemaName("aise")).isEqualTo("h2_aise");
		assertThat(namingStrategy.schemaName("outro")).isEqualTo("outro");
		assertThat(namingStrategy.tableName("aise.Lancamento")).isEqualTo("h2_aise.Lancamento");
		assertThat(namingStrategy.tableName("Pessoa")).isEqualTo("Pessoa");
	}

	@Test
	void schemaValidation() throws Exception {
		// While the database matches the model, the admin gets an empty list; the plain user gets
		// 403.
		mvc.perform(get("/hibernate/validate").with(httpBasic("admin", "admin"))).andExpect(content().json("[]"));
		mvc.perform(get("/hibernate/validate").with(httpBasic("usuario", "usuario"))).andExpect(status().isForbidden());
		// Three separate drifts: a column shrunk to 10 characters, a column changed from int to
		// varchar, and a dropped column; each must give exactly one entry.
		jdbcTemplate.execute("alter table Cidade alter column nome varchar(10)");
		jdbcTemplate.execute("alter table h2_aise.Lancamento alter column exercicio varchar(10)");
		jdbcTemplate.execute("alter table h2_aise.Lancamento drop column codigo");
		try {
			mvc.perform(get("/hibernate/validate").with(httpBasic("admin", "admin")))
					.andExpect(jsonPath("$.length()").value(3))
					.andExpect(jsonPath("$[?(@.type == 'MISMATCH_SIZE')].modelSize").value(255))
					.andExpect(jsonPath("$[?(@.type == 'MISMATCH_SIZE')].databaseSize").value(10))
					.andExpect(jsonPath("$[?(@.type == 'MISMATCH_TYPE')].column").value("exercicio"))
					.andExpect(jsonPath("$[?(@.type == 'MISMATCH_TYPE')].databaseType").value("CHARACTER"))
					.andExpect(jsonPath("$[?(@.type == 'NOT_FOUND')].column").value("codigo"))
					.andExpect(jsonPath("$[?(@.type == 'NOT_FOUND')].schema").value("h2_aise"));
		} finally {
			// The test is not transactional, so without these statements the altered tables would
			// stay that way for the tests that follow.
			jdbcTemplate.execute("alter table Cidade alter column nome varchar(255)");
			jdbcTemplate.execute("alter table h2_aise.Lancamento alter column exercicio int");
			jdbcTemplate.execute("alter table h2_aise.Lancamento add column codigo varchar(255)");
		}
	}

	@Test
	@Transactional
	void databaseInformation() throws Exception {
		// The full table list must include PESSOA.
		assertThat(information.getAllTables(entityManagerFactory))
				.anySatisfy(table -> assertThat(table.getTableName().getText()).isEqualToIgnoringCase("PESSOA"));
		TableInformation cidade = information.getTableInformation(Cidade.class, entityManagerFactory);
		// PESSOA references CIDADE through a foreign key, so it must be among Cidade's dependent
		// tables.
		assertThat(information.getTableDependencies(information.getQualifiedTableName(Cidade.class, entityManagerFactory),
				entityManagerFactory))
				.extracting(table -> table.getName().getTableName().getText().toUpperCase()).contains("PESSOA");
		// The XML names the dependency by hand, with schema PUBLIC, table PESSOA and column
		// CIDADE_ID, and must resolve to exactly one table.
		TableDependencies dependencies = new XmlMapper().readValue("<dependencies><tabelas><tabelas><schema>PUBLIC</schema>"
				+ "<tableName>PESSOA</tableName><columnName>CIDADE_ID</columnName></tabelas></tabelas></dependencies>",
				TableDependencies.class);
		List<TableInformation> fromFile = information.getTableDependenciesFromFile(entityManagerFactory, dependencies, cidade);
		assertThat(fromFile).hasSize(1);
		TableInformation authorities = information.getTableInformation(
				DataBaseInformationAccess.qualifiedTableNameOf("PUBLIC", "AUTHORITIES"), entityManagerFactory);
		// USERNAME must not count as part of the AUTHORITIES primary key.
		assertThat(DataBaseInformationUtils.hasColumnInPrimaryKey(authorities, Identifier.toIdentifier("USERNAME"))).isFalse();
		jdbcTemplate.update("insert into Cidade (id, nome) values (8, 'Maringá')");
		jdbcTemplate.update("insert into Pessoa (id, nome, cidade_id) values (80, 'Caio', 8)");
		TableInformation pessoa = information.getTableInformation(Pessoa.class, entityManagerFactory);
		// The query selects the primary key column and the given column from the fully qualified
		// table, with the values joined unquoted into the IN list.
		assertThat(information.createPrimaryKeySql(pessoa, "cidade_id", List.of("8", "9")))
				.isEqualTo("SELECT ID,cidade_id FROM EXAMPLE.PUBLIC.PESSOA WHERE cidade_id IN (8,9)");
		// Running that query gives one map per row, keyed by column name, with the values as
		// strings.
		assertThat(information.getPrimaryKeysValuesWhere(entityManager, pessoa, "cidade_id", List.of("8")))
				.containsExactly(Map.of("ID", "80", "cidade_id", "8"));
	}
}
