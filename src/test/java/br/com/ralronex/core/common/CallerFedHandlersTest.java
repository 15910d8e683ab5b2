/*
 * Exercises core endpoints and helpers whose behaviour depends on services or handlers supplied by
 * the application, mostly through MockMvc with basic authentication as the example user. It covers
 * app info, registration and licence checks, the licence client against a local HTTP server,
 * report parameters, JSON field filtering and the entity header. Some tests build a resource by
 * hand and inject an empty or stub Optional service through reflection to reach the branch with no
 * service. The ContextHolder is cleared after every test because report handling writes entity and
 * exercise values into it.
 */
package br.com.ralronex.core.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.core.common.license.rest.LicenseClientRest;
import br.com.ralronex.core.common.resource.AppInfoResource;
import br.com.ralronex.core.common.resource.RegistroResource;
import br.com.ralronex.core.common.service.ValidaRegistroService;
import br.com.ralronex.core.common.service.reports.ReportsHandler;
import br.com.ralronex.core.exception.CryptoException;
import br.com.ralronex.core.web.request.ContextHolder;
import br.com.ralronex.example.ExampleData;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import javax.persistence.EntityManager;
import org.apache.commons.lang3.NotImplementedException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

@ExampleTest
class CallerFedHandlersTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private ReportsHandler<Pessoa> pessoasReport;

	@Autowired
	private EntityManager entityManager;

	@AfterEach
	void clear() {
		// Keeps entity and exercise values stored by one test, such as the report test, from being
		// seen by the next.
		ContextHolder.clear();
	}

	@Test
	void appInfoFromTheApplicationService() throws Exception {
		// The user info and the default exercise come from the example application's
		// AppInfoService.
		mvc.perform(get("/api/app-info/usuario").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.username").value("usuario")).andExpect(jsonPath("$.exercicioPadrao").value(2026));
		// Exercises come back newest first, and the first one lists months 1 and 2.
		mvc.perform(get("/api/app-info/exercicios/1").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$[*].exercicio", contains(2026, 2025, 2024)))
				.andExpect(jsonPath("$[0].meses[*].mes", contains(1, 2)));
		// Built outside Spring so the service can be set to an empty Optional; both methods then
		// fail with the same NotImplementedException message, even with a null principal.
		AppInfoResource withoutService = new AppInfoResource();
		ReflectionTestUtils.setField(withoutService, "service", Optional.empty());
		assertThatThrownBy(() -> withoutService.getExercicioInfoList(1L)).isInstanceOf(NotImplementedException.class)
				.hasMessage("AppInfoService não informado");
		assertThatThrownBy(() -> withoutService.getUsuarioInfo(null)).hasMessage("AppInfoService não informado");
	}

	@Test
	void registroAndTheLicenceCheck() throws Exception {
		// The running example application has no ValidaRegistroService, so the endpoint answers
		// with this message in the error body.
		mvc.perform(get("/api/registro").param("modulo", "10").param("nome", "X").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.message").value("ValidaRegistroService não informado"));
		RegistroResource resource = new RegistroResource();
		// The stub accepts only unidade gestora "10", so isValid("10", "X") is true whatever the
		// number is.
		ReflectionTestUtils.setField(resource, "validaRegistroService", Optional.of(new ValidaRegistroService() {
			@Override
			public Boolean isValid(String unidadeGestora, String numeroRegistro) {
				return "10".equals(unidadeGestora);
			}

			@Override
			public Boolean isValid(RegistroDTO registroDTO) {
				return registroDTO.isValid();
			}
		}));
		assertThat(resource.isValid("10", "X")).isTrue();
		RegistroDTO registro = RegistroDTO.newInstance();
		registro.setValidade(LocalDate.of(2026, 12, 31));
		registro.setDataLiberacao(LocalDate.of(2026, 1, 2));
		registro.setModulo("10");
		registro.setNome("PREFEITURA");
		registro.setCodigo("77");
		registro.setSenha("s");
		// No hash has been set yet, so validation fails here.
		assertThat(registro.isValid()).isFalse();
		// The current format joins the validity date as month/day/year, then modulo, nome and
		// codigo, in that order.
		assertThat(registro.getCalculatedHash()).isEqualTo("12/31/202610PREFEITURA77");
		registro.setHashFormatOld(true);
		// The old format instead joins senha, both dates in ISO form, nome and then modulo.
		assertThat(registro.getCalculatedHash()).isEqualTo("s2026-12-312026-01-02PREFEITURA10");
		registro.setHash("qualquer");
		// With a hash that is not in the expected encoded form, isValid throws CryptoException
		// instead of returning false.
		assertThatThrownBy(registro::isValid).isInstanceOf(CryptoException.class);
	}

	@Test
	void licenceClientAsksTheLicenceServer() throws Exception {
		AtomicReference<String> asked = new AtomicReference<>();
		// Port 0 lets the system choose a free port; the handler records the requested path and
		// answers 403 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			asked.set(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
		try {
			LicenseClientRest client = new LicenseClientRest("http://localhost:" + server.getAddress().getPort(), 2000,
					new RestTemplateBuilder());
			// A 403 gives an empty Optional rather than an exception; the module is zero-padded to
			// three digits and the name trimmed, so "10" and " NOME " become "010" and "NOME".
			assertThat(client.getLicense("10", " NOME ")).isEmpty();
			assertThat(asked.get()).isEqualTo("/rest/licenses/010/NOME");
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	@Transactional
	void reportsFromTheHandlerThatAcceptsTheId() throws Exception {
		// Inserts the example people read by the report; the transaction rolls them back when the
		// test ends.
		ExampleData.pessoas(entityManager);
		// Each request parameter becomes a report parameter carrying its value and class; LOGO is
		// added by the handler as a byte stream and appears Base64-encoded, and the sub-dataset
		// holds the names as a JSON array text.
		mvc.perform(get("/api/reports/pessoas").param("ENTIDADE", "1").param("EXERCICIO", "2025")
				.with(httpBasic("usuario", "usuario"))).andExpect(status().isOk())
				.andExpect(jsonPath("$.params.ENTIDADE.value").value("1"))
				.andExpect(jsonPath("$.params.ENTIDADE.clazz").value("java.lang.String"))
				.andExpect(jsonPath("$.params.LOGO.value").value("bG9nbw=="))
				.andExpect(jsonPath("$.params.LOGO.clazz").value("java.io.ByteArrayInputStream"))
				.andExpect(jsonPath("$.jsonData", containsString("\"nome\":\"João Silva\"")))
				.andExpect(jsonPath("$.subDataSets.nomes").value("[\"Ana Souza\",\"João Silva\",\"Bia\"]"));
		// No reports handler accepts the id "outro", so the request ends in 404.
		mvc.perform(get("/api/reports/outro").with(httpBasic("usuario", "usuario"))).andExpect(status().isNotFound());
		ContextHolder.clear();
		// Called directly, beforeHandle stores ENTIDADE and EXERCICIO from the map in the
		// ContextHolder as integers; Map.of is wrapped in a HashMap so the handler receives a
		// mutable map.
		pessoasReport.beforeHandle(new HashMap<>(Map.of("ENTIDADE", "3", "EXERCICIO", "2024")));
		assertThat(ContextHolder.getHeaderValueEntidade()).isEqualTo(3);
		assertThat(ContextHolder.getHeaderValueExercicio()).isEqualTo(2024);
	}

	@Test
	void jsonFieldFilterWritesOnlyTheListedFields() throws Exception {
		// Strict comparison, so any field beyond nome fails the check.
		mvc.perform(get("/api/exemplo/resumo").with(httpBasic("usuario", "usuario")))
				.andExpect(content().json("{\"nome\":\"Ana\"}", true));
		mvc.perform(get("/api/exemplo/resumos").with(httpBasic("usuario", "usuario")))
				.andExpect(content().json("[{\"nome\":\"Ana\"},{\"nome\":\"Bia\"}]", true));
		// The page wrapper keeps its own fields, such as totalElements, while each item in content
		// is filtered.
		mvc.perform(get("/api/exemplo/resumos/pagina").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$.content[1].nome").value("Bia")).andExpect(jsonPath("$.content[1].apelido").doesNotExist())
				.andExpect(jsonPath("$.totalElements").value(2));
		mvc.perform(get("/api/app-info/exercicios/1").with(httpBasic("usuario", "usuario")))
				.andExpect(jsonPath("$[0].aberto").value(false));
	}

	@Test
	void headerEntidadeParameter() throws Exception {
		// The ENTIDADE header is bound to the parameter; without it the required variant answers
		// 400 and the optional one writes null.
		mvc.perform(get("/api/exemplo/entidade").header("ENTIDADE", "5").with(httpBasic("usuario", "usuario")))
				.andExpect(content().string("5"));
		mvc.perform(get("/api/exemplo/entidade").with(httpBasic("usuario", "usuario"))).andExpect(status().isBadRequest());
		mvc.perform(get("/api/exemplo/entidade-opcional").with(httpBasic("usuario", "usuario")))
				.andExpect(content().string("null"));
	}
}
