/*
 * Covers Envers auditing of Pessoa: what each revision records about the caller, taken from the
 * user, the request headers or a token, and the log endpoints that page, filter and sort
 * revisions, describe their model and compare an entity at a revision with its earlier state. The
 * class is not transactional, so each request commits, and clean empties the audit table, the
 * revisions and the persons after each test. Entities are created and changed through the REST
 * resource as the admin user, and the newest revision row is read straight from the database.
 */
package br.com.ralronex.core.jpa.hibernate.envers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.common.resource.log.LogResource;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import br.com.ralronex.example.PessoaRepository;
import com.jayway.jsonpath.JsonPath;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.support.TransactionTemplate;

@ExampleTest
class RevisionLogTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private PessoaRepository repository;

	@Autowired
	private TransactionTemplate transaction;

	@Autowired
	private LogResource logResource;

	@AfterEach
	void clean() {
		jdbcTemplate.update("delete from Pessoa_AUD");
		jdbcTemplate.update("delete from Revisao");
		jdbcTemplate.update("delete from Pessoa");
	}

	/**
	 * Sends a JSON body holding only nome as the admin user and returns the result for the caller
	 * to check.
	 */
	private ResultActions create(String nome, MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request.with(httpBasic("admin", "admin")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"nome\":\"" + nome + "\"}"));
	}

	private Long created(String nome) throws Exception {
		String body = create(nome, post("/api/pessoas")).andExpect(status().isCreated()).andReturn().getResponse()
				.getContentAsString();
		// JsonPath returns a Number whose type depends on the value, so it is widened to long.
		return ((Number) JsonPath.read(body, "$.id")).longValue();
	}

	/**
	 * The newest revision is the one with the highest revisionNumber.
	 */
	private Map<String, Object> lastRevision() {
		return jdbcTemplate.queryForMap("select * from Revisao order by revisionNumber desc limit 1");
	}

	/**
	 * Builds a token from a fixed HS256 header and the given payload, each Base64url-encoded
	 * without padding, joined by dots and followed by a fixed third segment.
	 */
	private static String jwt(String payload) {
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		return encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".assinatura";
	}

	@Test
	void revisionDataFromTheUserAndTheHeaders() throws Exception {
		created("Ana");
		// With no extra headers, the revision takes the authenticated user and the mock request's
		// remote address.
		assertThat(lastRevision()).containsEntry("USERNAME", "admin").containsEntry("REMOTEIPADDRESS", "127.0.0.1");
		create("Bia", post("/api/pessoas").header("CLIENT_ID", "portal").header("X-Forwarded-For", "10.0.0.9")
				.header("referer", "/app/pessoas").header("APPLICATION", "app").header("OPENED_SCREENS", "2")
				.header("OSUSER", "maria"));
		// CLIENT_ID is appended to the user after @, X-Forwarded-For replaces the remote address,
		// and referer fills the active view; the other headers are copied as they are.
		assertThat(lastRevision()).containsEntry("USERNAME", "admin@portal").containsEntry("REMOTEIPADDRESS", "10.0.0.9")
				.containsEntry("ACTIVEVIEW", "/app/pessoas").containsEntry("APPLICATION", "app")
				.containsEntry("OPENEDSCREENS", "2").containsEntry("OSUSER", "maria");
		create("Caio", post("/api/pessoas").header("REMOTE_IP", "10.0.0.1").header("X-Forwarded-For", "10.0.0.9")
				.header("ACTIVE_VIEW", "pessoas").header("X-Authorization", jwt("{\"preferred_username\":\"joana\"}")));
		// REMOTE_IP wins over X-Forwarded-For, ACTIVE_VIEW is used directly, and
		// preferred_username from the token replaces the basic-auth user.
		assertThat(lastRevision()).containsEntry("USERNAME", "joana").containsEntry("REMOTEIPADDRESS", "10.0.0.1")
				.containsEntry("ACTIVEVIEW", "pessoas");
		// An exp claim of 1 must be refused with the expired-token detail.
		create("Davi", post("/api/pessoas").header("X-Authorization", jwt("{\"exp\":1}")))
				.andExpect(jsonPath("$.detail", containsString("O token expirou. Faça login novamente.")));
		// A token with no preferred_username must be refused with the user-not-found detail.
		create("Eva", post("/api/pessoas").header("X-Authorization", jwt("{\"sub\":\"x\"}")))
				.andExpect(jsonPath("$.detail", containsString("Usuário não encontrado no token")));
		Pessoa fora = new Pessoa();
		fora.setNome("Fora");
		repository.save(fora);
		// A save made outside any web request is recorded as SYSTEM from LOCALHOST.
		assertThat(lastRevision()).containsEntry("USERNAME", "SYSTEM").containsEntry("REMOTEIPADDRESS", "LOCALHOST");
	}

	@Test
	void logOfAClassWithSearchSortAndModel() throws Exception {
		Long ana = created("Ana");
		created("Bia");
		// Two creations and one change give three revisions.
		create("Ana Maria", put("/api/pessoas/" + ana)).andExpect(status().isOk());
		// Sorted by revision number descending, the change comes first, and each entry exposes
		// revision data under object and the entity id under id.
		mvc.perform(get("/api/log/Pessoa").param("sort", "revisionNumber,desc").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.totalElements").value(3))
				.andExpect(jsonPath("$.content[*].revType", contains("MOD", "ADD", "ADD")))
				.andExpect(jsonPath("$.content[0].object.userName").value("admin"))
				.andExpect(jsonPath("$.content[0].id").value(ana));
		// A search on an entity field keeps only the revision that created that person.
		mvc.perform(get("/api/log/Pessoa").param("search", "nome==Bia").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.totalElements").value(1));
		// Conditions on revision data are prefixed with rev.; both must match, which leaves only
		// the change.
		mvc.perform(get("/api/log/Pessoa").param("search", "rev.userName==admin;rev.revtype==MOD").param("sort", "revtype")
				.with(httpBasic("usuario", "usuario"))).andExpect(jsonPath("$.content[*].id", contains(ana.intValue())));
		// An unknown class name must answer 404.
		mvc.perform(get("/api/log/Desconhecida").with(httpBasic("usuario", "usuario"))).andExpect(status().isNotFound());
		// The log model adds revision fields to the entity's own, with full paths under rev and a
		// revision type with the options ADD, MOD and DEL.
		mvc.perform(get("/api/log/Pessoa/model").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.fields.nome.caption").value("Nome"))
				.andExpect(jsonPath("$.fields.userName.fieldFullPath").value("rev.userName"))
				.andExpect(jsonPath("$.fields.revisionType.caption").value("Tipo Movimento"))
				.andExpect(jsonPath("$.fields.revisionType.enumOptions[*].codigo", contains("ADD", "MOD", "DEL")));
	}

	@Test
	void compareOfARevision() throws Exception {
		Long ana = created("Ana");
		create("Ana Maria", put("/api/pessoas/" + ana));
		// Ordered by REV, index 0 is the creation and index 1 the change.
		List<Long> revisions = jdbcTemplate.queryForList("select REV from Pessoa_AUD order by REV", Long.class);
		mvc.perform(get("/api/log/Pessoa/{rev}/{id}", revisions.get(1), ana).with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.actual.nome").value("Ana Maria")).andExpect(jsonPath("$.before.nome").value("Ana"));
		// At the creating revision there is no earlier state, so before is absent.
		mvc.perform(get("/api/log/Pessoa/{rev}/{id}", revisions.get(0), ana).with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.actual.nome").value("Ana")).andExpect(jsonPath("$.before").doesNotExist());
		// Both persons are loaded in one transaction and then deleted in another that also adds a
		// person, so the last revision is a deletion.
		List<Pessoa> duas = transaction.execute(status -> repository.findAll());
		transaction.executeWithoutResult(status -> {
			Pessoa bia = new Pessoa();
			bia.setNome("Bia");
			repository.save(bia);
			repository.deleteAll(duas);
		});
		Long revision = jdbcTemplate.queryForObject("select max(REV) from Pessoa_AUD", Long.class);
		mvc.perform(get("/api/log/Pessoa/{rev}/{id}", revision, ana).with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.actual").doesNotExist()).andExpect(jsonPath("$.before.nome").value("Ana Maria"));
		// A non-numeric id must answer 400.
		mvc.perform(get("/api/log/Pessoa/{rev}/{id}", revision, "abc").with(httpBasic("usuario", "usuario")))
				.andExpect(status().isBadRequest());
		// Even with every audit row older than the delete revision removed, the direct call must
		// still give a Pessoa as the before state.
		jdbcTemplate.update("delete from Pessoa_AUD where REV < ?", revision);
		assertThat(logResource.getCompare("Pessoa", revision, ana.toString()).getBody().getBefore())
				.isInstanceOf(Pessoa.class);
	}
}
