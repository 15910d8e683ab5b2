/*
 * Runs RSQL filters against the three sample rows that ExampleData stores before each test. It
 * goes through the /api/pessoas endpoint, and also through RsqlUtils into Criteria queries,
 * specifications and SQL or HQL where clauses. Field extraction, field removal and argument
 * parsing are checked on plain strings. The class is transactional, so rows a test persists are
 * rolled back after it.
 */
package br.com.ralronex.core.rsql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.example.ExampleData;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import br.com.ralronex.example.PessoaRepository;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.UUID;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

@ExampleTest
@Transactional
class RsqlSearchTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private EntityManager entityManager;

	@Autowired
	private PessoaRepository repository;

	@BeforeEach
	void rows() {
		ExampleData.pessoas(entityManager);
	}

	/**
	 * Expects a 200 and page content whose names are exactly the given ones, in any order; passing
	 * no names expects an empty page.
	 */
	private ResultActions search(String filter, String... names) throws Exception {
		return mvc.perform(get("/api/pessoas").param("search", filter).with(httpBasic("usuario", "usuario")))
				.andExpect(status().isOk()).andExpect(jsonPath("$.content[*].nome", containsInAnyOrder((Object[]) names)));
	}

	@Test
	void filtersTheRowsOfTheResource() throws Exception {
		// One check per operator: wildcard match, in and out lists, date and number comparisons,
		// inequality, ';' as and, ',' as or, and a path through cidade.
		search("apelido==Anin*", "Ana Souza");
		search("tipoPessoa=in=(F)", "Ana Souza", "Bia");
		search("tipoPessoa=out=(F)", "João Silva");
		search("nascimento=gt=1989-01-01", "Ana Souza", "Bia");
		search("salario=le=2000", "Ana Souza", "Bia");
		search("nome!=Bia", "Ana Souza", "João Silva");
		search("tipoPessoa==F;salario=gt=1500", "Bia");
		search("tipoPessoa==J,salario=lt=1500", "Ana Souza", "João Silva");
		search("cidade.nome==Curitiba", "Ana Souza");
		// Without a filter every row is counted: size 2 with nome descending returns two names
		// while totalElements still reports 3.
		mvc.perform(get("/api/pessoas").param("sort", "nome,desc").param("size", "2").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.content[*].nome").value(org.hamcrest.Matchers.contains("João Silva", "Bia")))
				.andExpect(jsonPath("$.totalElements").value(3));
		// An empty argument and an unknown field both give 400.
		mvc.perform(get("/api/pessoas").param("search", "nome==").with(httpBasic("usuario", "usuario")))
				.andExpect(status().isBadRequest());
		mvc.perform(get("/api/pessoas").param("search", "desconhecido==1").with(httpBasic("usuario", "usuario")))
				.andExpect(status().isBadRequest());
	}

	@Test
	void truncOperatorsSelectByDay() throws Exception {
		Pessoa semCadastro = new Pessoa();
		semCadastro.setNome("Sem Cadastro");
		entityManager.persist(semCadastro);
		entityManager.flush();
		// The row saved with only a name has no cadastro, and since the name lists are exact it
		// matches neither t nor dt; the flush writes it before the endpoint queries run.
		search("cadastro=t=2025-03-10T12:00:00", "Ana Souza", "Bia");
		search("cadastro=dt=2025-03-10T00:00:00", "João Silva");
		search("nascimento=t=1990-01-10", "Ana Souza");
	}

	@Test
	void unaccentOnlyOnAnnotatedFields() throws Exception {
		// On nome, lowercase unaccented input matches "João Silva", while similar input on apelido
		// expects no rows.
		search("nome==joao*", "João Silva");
		search("nome=='JOAO SILVA',nome==bia", "João Silva", "Bia");
		search("apelido==joao");
	}

	@Test
	void criteriaQueryAndEmptySpecification() {
		// createQueryFrom yields a typed CriteriaQuery, and an empty filter string gives a
		// specification that keeps all three rows.
		assertThat(entityManager.createQuery(RsqlUtils.createQueryFrom(entityManager, Pessoa.class, "tipoPessoa==F"))
				.getResultList()).extracting(Pessoa::getNome).containsExactlyInAnyOrder("Ana Souza", "Bia");
		assertThat(repository.findAll(RsqlUtils.createSpecFrom(entityManager, ""))).hasSize(3);
	}

	@Test
	void sqlAndHqlForms() {
		// With hql false, columns and values are lowercased and '*' becomes '%'. Parameter names
		// are the field plus a counter shared across the expression, so the second comparison gets
		// _2.
		SqlWhere sql = RsqlUtils.transformToSql("nome==Ana*;tipoPessoa==F", Pessoa.class, "p", false);
		assertThat(sql.getWhere()).isEqualTo("(lower(p.nome) like (:nome_1) and lower(p.tipoPessoa) = (:tipoPessoa_2))");
		assertThat(sql.getParams()).containsEntry("nome_1", "ana%").containsEntry("tipoPessoa_2", "f");
		// An in list is bound as one list parameter holding each lowercased value.
		assertThat(RsqlUtils.transformToSql("tipoPessoa=in=(F,J)", Pessoa.class).getParams())
				.containsEntry("tipoPessoa_1", List.of("f", "j"));
		// With hql true values keep their Java types, such as the enum constant, so the clause can
		// be appended to JPQL and each parameter set by name.
		SqlWhere hql = RsqlUtils.transformToSql("tipoPessoa==F;cidade.nome==curitiba", Pessoa.class, "p", true);
		assertThat(hql.getParams()).containsEntry("tipoPessoa_1", TipoPessoa.FISICA);
		TypedQuery<Pessoa> query = entityManager.createQuery("select p from Pessoa p where " + hql.getWhere(), Pessoa.class);
		hql.getParams().forEach(query::setParameter);
		assertThat(query.getResultList()).extracting(Pessoa::getNome).containsExactly("Ana Souza");
	}

	@Test
	void fieldValuesAndRemoval() {
		// getFieldValues returns every comparison on the field with its operator, with an in list
		// as its comma-joined arguments; a blank filter gives an empty result.
		assertThat(RsqlUtils.getFieldValues("nome==Ana;salario=gt=10,nome=in=(Bia,Cris)", "nome"))
				.containsExactly(new AttributeGetterResult("==", "Ana"), new AttributeGetterResult("=in=", "Bia,Cris"));
		// removeField re-renders what remains with quoted arguments and outer parentheses, keeping
		// the ';' or ',' of each level. It returns an empty string when the removed field was the
		// only comparison.
		assertThat(RsqlUtils.removeField("nome==Ana;salario=gt=10", "nome")).isEqualTo("(salario=gt='10')");
		assertThat(RsqlUtils.removeField("nome==Ana", "nome")).isEmpty();
		assertThat(RsqlUtils.removeField("salario=gt=10;(nome==Ana,apelido==A)", "nome"))
				.isEqualTo("(salario=gt='10';(apelido=='A'))");
		assertThat(RsqlUtils.removeField("salario=gt=10,(nome==Ana;apelido==A)", "nome"))
				.isEqualTo("(salario=gt='10',(apelido=='A'))");
		assertThat(RsqlUtils.getFieldValues(" ", "nome")).isEmpty();
	}

	@Test
	void argumentParser() {
		// The literal null parses to null; other text builds the target type: ISO dates and times,
		// UUIDs, enum codes such as J, and numbers.
		RsqlEloArgumentParser parser = new RsqlEloArgumentParser();
		assertThat(parser.parse("null", String.class)).isNull();
		assertThat(parser.parse("1.50", BigDecimal.class)).isEqualTo(new BigDecimal("1.50"));
		assertThat(parser.parse("2025-03-10", LocalDate.class)).isEqualTo(LocalDate.of(2025, 3, 10));
		assertThat(parser.parse("2025-03-10T10:15:00", LocalDateTime.class)).isEqualTo(LocalDateTime.of(2025, 3, 10, 10, 15));
		assertThat(parser.parse("10:15", LocalTime.class)).isEqualTo(LocalTime.of(10, 15));
		UUID uuid = UUID.randomUUID();
		assertThat(parser.parse(uuid.toString(), UUID.class)).isEqualTo(uuid);
		assertThat(parser.parse("J", TipoPessoa.class)).isEqualTo(TipoPessoa.JURIDICA);
		assertThat(parser.parse("7", Long.class)).isEqualTo(7L);
		// One more than Long.MAX_VALUE fails with a message about the numeric type's limit.
		assertThatThrownBy(() -> parser.parse("9223372036854775808", Long.class))
				.hasMessage("Limite de caracteres do tipo numérico atingido.");
	}
}
