/*
 * Drives the generic REST resource through /api/pessoas and /api/pessoas-fisicas with basic
 * authentication, over three rows stored before each test. It covers paging, sorting and default
 * filters, plus find, create, update and delete with their 404 and 400 answers. It also covers the
 * template and report endpoints. Each test's changes are rolled back, so ids and counts start from
 * the same rows.
 */
package br.com.ralronex.core.web.rest;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.endsWith;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.example.ExampleData;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import java.util.List;
import javax.persistence.EntityManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

@ExampleTest
@Transactional
class BaseResourceDTOTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private EntityManager entityManager;

	private List<Pessoa> pessoas;

	@BeforeEach
	void rows() {
		pessoas = ExampleData.pessoas(entityManager);
	}

	/**
	 * Adds credentials and a JSON body to a write request.
	 */
	private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
		return request.with(httpBasic("usuario", "usuario")).contentType(MediaType.APPLICATION_JSON).content(body);
	}

	@Test
	void pagesWithSortTranslatedByTheMapperAndTheDefaultFilter() throws Exception {
		// The sort name nomeCompleto orders by name, so with size 2 the first page holds two of
		// three rows and totalPages is 2.
		mvc.perform(get("/api/pessoas").param("sort", "nomeCompleto,asc").param("size", "2")
				.with(httpBasic("usuario", "usuario"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.content[*].nome", contains("Ana Souza", "Bia")))
				.andExpect(jsonPath("$.totalPages").value(2));
		// Sort parameters apply in order: tipoPessoa descending puts João Silva first, then names
		// ascending.
		mvc.perform(get("/api/pessoas").param("sort", "tipoPessoa,desc").param("sort", "nomeCompleto,asc")
				.with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.content[*].nome", contains("João Silva", "Ana Souza", "Bia")));
		// The pessoas-fisicas resource applies its own filter besides the search, so João Silva is
		// left out although the search names him.
		mvc.perform(get("/api/pessoas-fisicas").param("search", "nome=='João Silva',nome==Bia")
				.with(httpBasic("usuario", "usuario"))).andExpect(jsonPath("$.content[*].nome", contains("Bia")));
		// A search value that closes the parenthesis and opens an or clause is rejected with 400
		// rather than widening the result.
		mvc.perform(get("/api/pessoas-fisicas").param("search", "nome=='João Silva') or (nome==*")
				.with(httpBasic("usuario", "usuario"))).andExpect(status().isBadRequest());
	}

	@Test
	void findsOneOrAnswersNotFound() throws Exception {
		mvc.perform(get("/api/pessoas/" + pessoas.get(0).getId()).with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.nome").value("Ana Souza")).andExpect(jsonPath("$.tipoPessoa").value("F"));
		// Id 0 matches no row and gives 404 with the message in the body.
		mvc.perform(get("/api/pessoas/0").with(httpBasic("usuario", "usuario"))).andExpect(status().isNotFound())
				.andExpect(jsonPath("$.message").value("Registro não encontrado."));
	}

	@Test
	void savesWithValidation() throws Exception {
		// The new id is expected to follow the last sample id, and Location ends with the resource
		// path plus that id.
		long next = pessoas.get(2).getId() + 1;
		mvc.perform(json(post("/api/pessoas"), "{\"nome\":\"Caio\",\"tipoPessoa\":\"J\"}")).andExpect(status().isCreated())
				.andExpect(header().string("Location", endsWith("/api/pessoas/" + next)))
				.andExpect(jsonPath("$.id").value(next)).andExpect(jsonPath("$.tipoPessoa").value("J"));
		// Each invalid body gives 400 with the field and message in violations: negative salario,
		// empty nome, and an apelido refused by a custom rule.
		mvc.perform(json(post("/api/pessoas"), "{\"nome\":\"Caio\",\"salario\":-5}")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.violations[0].message").value("Salário não pode ser negativo"));
		mvc.perform(json(post("/api/pessoas"), "{\"nome\":\"\"}")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.violations[0].field").value("nome"));
		mvc.perform(json(post("/api/pessoas"), "{\"nome\":\"Caio\",\"apelido\":\"invalido\"}"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.violations[0].field").value("apelido"))
				.andExpect(jsonPath("$.violations[0].message").value("Apelido inválido"));
	}

	@Test
	void updatesAndRemoves() throws Exception {
		Long id = pessoas.get(1).getId();
		// PUT keeps the path id, and an unknown id gives 404. After DELETE the row is gone, and
		// deleting id 0 also gives 404.
		mvc.perform(json(put("/api/pessoas/" + id), "{\"nome\":\"João Souza\"}")).andExpect(status().isOk())
				.andExpect(jsonPath("$.id").value(id)).andExpect(jsonPath("$.nome").value("João Souza"));
		mvc.perform(json(put("/api/pessoas/0"), "{\"nome\":\"x\"}")).andExpect(status().isNotFound());
		mvc.perform(delete("/api/pessoas/" + id).with(httpBasic("usuario", "usuario"))).andExpect(status().isOk());
		mvc.perform(get("/api/pessoas/" + id).with(httpBasic("usuario", "usuario"))).andExpect(status().isNotFound());
		mvc.perform(delete("/api/pessoas/0").with(httpBasic("usuario", "usuario"))).andExpect(status().isNotFound());
	}

	@Test
	void templateIsANewRow() throws Exception {
		// The template is an unsaved row with neither id nor nome.
		mvc.perform(get("/api/pessoas/template").with(httpBasic("usuario", "usuario"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.id").doesNotExist()).andExpect(jsonPath("$.nome").doesNotExist());
	}

	@Test
	void reportWithCaptionsRowsSumsAndFilter() throws Exception {
		// Four fields are requested but three captions are expected, and salario is summed under
		// its caption. Rows are capped at two by maximoRegistros while totalRegistros counts
		// three, hence parcial is true. The filter comes back described in words.
		mvc.perform(get("/api/pessoas/report").param("fields", "nome,tipoPessoa,salario,apelido")
				.param("sumFields", "salario").param("maximoRegistros", "2").param("search", "salario=gt=500")
				.with(httpBasic("usuario", "usuario"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.captions", contains("Nome", "Tipo", "Salário")))
				.andExpect(jsonPath("$.rows.length()").value(2))
				.andExpect(jsonPath("$.rows[*][0]", containsInAnyOrder("Ana Souza", "João Silva")))
				.andExpect(jsonPath("$.sums['Salário']").value(4000))
				.andExpect(jsonPath("$.filter").value("\"Salário maior 500\""))
				.andExpect(jsonPath("$.totalRegistros").value(3))
				.andExpect(jsonPath("$.parcial").value(true));
	}
}
