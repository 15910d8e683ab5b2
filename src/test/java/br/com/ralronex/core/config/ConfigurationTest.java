/*
 * Starts the example application and checks the core's shared configuration. It covers basic-auth
 * security on the API, forwarding of SPA routes, per-module development database settings, schema
 * scripts and Liquibase, the shared Jackson mapper, multipart limits and the auditor read from the
 * security context. Most beans come from the running context, while a few configuration classes
 * are built directly to reach branches the started application does not take. The security context
 * is cleared after each test because the auditor test sets an authentication.
 */
package br.com.ralronex.core.config;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.example.ExampleTest;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Optional;
import javax.servlet.MultipartConfigElement;
import liquibase.integration.spring.SpringLiquibase;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.AuditorAware;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.unit.DataSize;

@ExampleTest
class ConfigurationTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private Environment environment;

	@Autowired
	private DBConfigProperties dbConfigProperties;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private LiquibasePropertiesCustom liquibaseProperties;

	@Autowired
	private ObjectMapper objectMapper;

	@Autowired
	private AuditorAware<String> springSecurityAuditorAware;

	@Autowired
	private MultipartConfigElement multipartConfigElement;

	@AfterEach
	void clearSecurity() {
		SecurityContextHolder.clearContext();
	}

	@Test
	void startsAndAsksForCredentials() {
		String url = "/api/app-info/exercicios/1";
		// A missing or wrong password gives 401; only the right credentials give 200.
		assertThat(rest.getForEntity(url, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
		assertThat(rest.withBasicAuth("usuario", "usuario").getForEntity(url, String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
		assertThat(rest.withBasicAuth("usuario", "errada").getForEntity(url, String.class).getStatusCode())
				.isEqualTo(HttpStatus.UNAUTHORIZED);
	}

	@Test
	void spaRoutesForwardToIndexWithoutCredentials() {
		// Routes under /app and /example answer with the index page even without credentials.
		assertThat(rest.getForObject("/app/pessoas", String.class)).contains("ralronex-core example");
		assertThat(rest.getForObject("/example/pessoas/1", String.class)).contains("ralronex-core example");
	}

	@Test
	void developmentDatabaseSettingsForEveryModule() {
		// In development every module points at H2 with its own user and schema.
		assertThat(environment.getProperty("db.compras.user")).isEqualTo("h2_apice");
		assertThat(environment.getProperty("db.contabilidade.schema")).isEqualTo("h2_siscop");
		assertThat(environment.getProperty("db.aise.platform")).isEqualTo("h2");
		assertThat(environment.getProperty("db.prestacaocontasuniao.driverClassName")).isEqualTo("org.h2.Driver");
		assertThat(dbConfigProperties.getUnico().getSchema()).isEqualTo("h2_unico");
		// Returns normally here; for an invalid module it throws IllegalStateException, as the
		// production test shows.
		dbConfigProperties.validate();
	}

	@Test
	void schemaScriptsRunBeforeTheChangelog() {
		// H2 keeps unquoted names in upper case, so the schema and table are looked up that way.
		assertThat(jdbcTemplate.queryForObject("select count(*) from information_schema.tables "
				+ "where table_schema = 'H2_AISE' and table_name = 'LANCAMENTO'", Integer.class)).isEqualTo(1);
		assertThat(liquibaseProperties.getLabels()).isEqualTo("example");
	}

	@Test
	void noLiquibaseProfileSkipsTheChangelog() {
		MockEnvironment env = new MockEnvironment();
		env.setActiveProfiles("no-liquibase");
		// With the no-liquibase profile the bean is built with shouldRun false, so a null
		// DataSource is enough.
		SpringLiquibase liquibase = new LiquibaseConfiguration().liquibase(liquibaseProperties, null, env);
		assertThat(ReflectionTestUtils.getField(liquibase, "shouldRun")).isEqualTo(false);
	}

	@Test
	void sharedObjectMapper() throws Exception {
		// Both the dd/MM/yyyy and the ISO form read into the same Date at UTC midnight, and the
		// unknown property is ignored instead of failing the read.
		Datas brasileira = objectMapper.readValue("{\"data\":\"25/12/2025\",\"desconhecido\":1}", Datas.class);
		Datas datas = objectMapper.readValue("{\"data\":\"2025-12-25\"}", Datas.class);
		assertThat(brasileira.data).isEqualTo(datas.data).isEqualTo(Date.from(Instant.parse("2025-12-25T00:00:00Z")));
		datas.quando = LocalDateTime.of(2025, 12, 25, 10, 30);
		// The Date is written with milliseconds and offset, the LocalDateTime as ISO text, and the
		// null field is left out.
		assertThat(objectMapper.writeValueAsString(datas))
				.isEqualTo("{\"data\":\"2025-12-25T00:00:00.000+00:00\",\"quando\":\"2025-12-25T10:30:00\"}");
	}

	@Test
	void multipartLimitsRaisedUnlessConfigured() {
		// Without a configured size the limit is raised to 100 MB; a configured size of 5 MB is
		// kept as is.
		assertThat(multipartConfigElement.getMaxFileSize()).isEqualTo(DataSize.ofMegabytes(100).toBytes());
		MultipartProperties configured = new MultipartProperties();
		configured.setMaxFileSize(DataSize.ofMegabytes(5));
		assertThat(new WebConfiguration().multipartConfigElement(configured).getMaxFileSize())
				.isEqualTo(DataSize.ofMegabytes(5).toBytes());
	}

	@Test
	void auditorIsTheSignedInUser() {
		// With no authentication the auditor is empty; after sign-in it is the principal's name.
		assertThat(springSecurityAuditorAware.getCurrentAuditor()).isEmpty();
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("admin", "admin", "ROLE_ADMIN"));
		assertThat(springSecurityAuditorAware.getCurrentAuditor()).isEqualTo(Optional.of("admin"));
	}


	static class Datas {

		public Date data;

		public LocalDateTime quando;

		public String nulo;
	}
}
