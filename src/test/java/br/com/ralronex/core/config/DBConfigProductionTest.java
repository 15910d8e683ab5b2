/*
 * Runs the production database setup outside Spring. DBConfigConfiguration reads the dbconfig file
 * named by the ralronex.dbconfig system property and writes db.<modulo>.* properties into an
 * environment with the production profile. That environment is then bound to DBConfigProperties
 * and validated. Tests use the classpath file or a temporary copy with one line changed, to show
 * the messages that stop startup, and the last test checks the URLs and defaults built for each
 * database type.
 */
package br.com.ralronex.core.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.DefaultBootstrapContext;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

class DBConfigProductionTest {

	@TempDir
	Path folder;

	private static StandardEnvironment production(String dbconfig) {
		StandardEnvironment environment = new StandardEnvironment();
		environment.setActiveProfiles("production");
		// Set only for this event and cleared in finally, so the property does not reach other
		// tests in the same JVM.
		System.setProperty("ralronex.dbconfig", dbconfig);
		try {
			new DBConfigConfiguration().onApplicationEvent(new ApplicationEnvironmentPreparedEvent(
					new DefaultBootstrapContext(), new SpringApplication(), new String[0], environment));
		} finally {
			System.clearProperty("ralronex.dbconfig");
		}
		return environment;
	}

	private static void validate(StandardEnvironment environment) {
		DBConfigProperties properties = new DBConfigProperties();
		// Set before binding so that validate() also runs the checks tied to the unico database.
		properties.setUnicoEnabled(true);
		Binder.get(environment).bind("db", Bindable.ofInstance(properties));
		properties.validate();
	}

	private String fileWith(String from, String to) throws Exception {
		String text = StreamUtils.copyToString(new ClassPathResource("dbconfig.properties").getInputStream(),
				StandardCharsets.UTF_8);
		Path file = folder.resolve("dbconfig.properties");
		// Changing a single text keeps the rest of the file valid, so only one module is broken.
		Files.writeString(file, text.replace(from, to));
		return file.toString();
	}

	@Test
	void readsEachModuleFromTheClasspathFile() {
		StandardEnvironment environment = production("classpath:dbconfig.properties");
		// Unico keeps its JDBC options while compras has none; hasSamePlatformAndDatabase compares
		// only the part before '?', so both count as the same database.
		assertThat(environment.getProperty("db.unico.url")).isEqualTo("jdbc:postgresql://localhost:5432/unico?ssl=false");
		assertThat(environment.getProperty("db.compras.url")).isEqualTo("jdbc:postgresql://localhost:5432/unico");
		assertThat(environment.getProperty("db.unico.password")).isEqualTo("segredo");
		assertThat(environment.getProperty("db.compras.schema")).isEqualTo("apice");
		assertThat(environment.getProperty("db.aise.driverClassName")).isEqualTo("org.postgresql.Driver");
		validate(environment);
	}

	@Test
	void aMissingModuleStopsTheStart() throws Exception {
		// With its user line removed, contabilidade has no user, and the message starts with the
		// module's name.
		StandardEnvironment environment = production(fileWith("contabilidade.user=siscop", ""));
		assertThatThrownBy(() -> validate(environment)).isInstanceOf(IllegalStateException.class)
				.hasMessageStartingWith("Contabilidade inválido: ");
	}

	@Test
	void aModuleOnAnotherDatabaseStopsTheStart() throws Exception {
		// A different database name makes the aise URL differ from unico's before '?', so
		// validation fails.
		StandardEnvironment environment = production(fileWith("aise.db=unico", "aise.db=outro"));
		assertThatThrownBy(() -> validate(environment))
				.hasMessage("Aise inválido: Aise não está no mesmo tipo banco e banco do único");
	}

	@Test
	void urlsFollowTheDatabaseType() {
		// Oracle gets the thin URL with default port 1521, an upper-case schema and the dual
		// validation query; SQL Server uses jTDS on 1433 unless a port is given and adds the
		// instance only when set; H2 uses tcp on 9092.
		assertThat(new DBConfigPropertyConfigurer("aise", "orcl", "Oracle", "", "", "aise", "srv", "", "").getProperties())
				.containsEntry("db.aise.url", "jdbc:oracle:thin:@srv:1521:orcl").containsEntry("db.aise.schema", "AISE")
				.containsEntry("db.aise.validation-query", "select 1 from dual");
		assertThat(new DBConfigPropertyConfigurer("smt", "smt", "SQLServer", "host", "", "u", "", "", "inst").getUrl())
				.isEqualTo("jdbc:jtds:sqlserver://host:1433;instance=inst;databasename=smt");
		assertThat(new DBConfigPropertyConfigurer("smt", "smt", "SQLServer", "host", "", "u", "", "1500", "").getUrl())
				.isEqualTo("jdbc:jtds:sqlserver://host:1500;databasename=smt");
		assertThat(new DBConfigPropertyConfigurer("unico", "unico", "h2", "localhost", "", "u", "", "", "").getUrl())
				.isEqualTo("jdbc:h2:tcp://localhost:9092/unico");
	}
}
