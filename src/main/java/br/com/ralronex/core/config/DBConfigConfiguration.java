/*
 * Runs while Spring Boot prepares the environment, before beans exist, and appends a dbconfig
 * property source holding per-database settings. Under the production profile, those settings come
 * from the file named by ralronex.dbconfig, read from the classpath or the file system through
 * DBConfigPropertyReader, one section per database prefix. Otherwise, H2-style user, schema,
 * platform and driver entries are generated for each prefix. DBConfigProperties later binds the
 * resulting db.* keys.
 */
package br.com.ralronex.core.config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Profiles;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

@Configuration
@EnableConfigurationProperties({ DBConfigProperties.class })
public class DBConfigConfiguration implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {

	private static final Logger LOG = LoggerFactory.getLogger(DBConfigConfiguration.class);

	private static final String DRIVERCLASSH2 = "org.h2.Driver";

	// Each prefix names a database section; the production list also reads unicoserver, which the
	// development list leaves out.
	private static final String PREFIX_COMPRAS = "compras";
	private static final String PREFIX_CONTABILIDADE = "contabilidade";
	private static final String PREFIX_AISE = "aise";
	private static final String PREFIX_SMT = "smt";
	private static final String PREFIX_PROTOCOLO = "protocolo";
	private static final String PREFIX_UNICO = "unico";
	private static final String PREFIX_UNICOSERVER = "unicoserver";
	private static final String PREFIX_ELOARQUIVO = "eloarquivo";
	private static final String PREFIX_INTEGRACAOISS = "integracaoiss";
	private static final String PREFIX_CUSTOS = "custos";
	private static final String PREFIX_FOLHAPAGAMENTO = "folhapagamento";
	private static final String PREFIX_ORCAMENTO = "orcamento";
	private static final String PREFIX_ATOS = "atos";
	private static final String PREFIX_PRESTACAOCONTASPR = "prestacaocontaspr";
	private static final String PREFIX_PRESTACAOCONTASUNIAO = "prestacaocontasuniao";

	static {
		// Set in a static block so the Oracle driver property is in place once the class loads,
		// before any connection is opened.
		System.setProperty("oracle.jdbc.useFetchSizeWithLongColumn", "true");
	}

	@Override
	public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {

		Profiles productionProfile = Profiles.of("production");
		ConfigurableEnvironment environment = event.getEnvironment();
		Properties properties = null;

		// In production with ralronex.dbconfig blank, properties stays null and nothing is added,
		// leaving db.* settings to other sources.
		if (environment.acceptsProfiles(productionProfile)) {
			String dbconfigLocation = environment.getProperty("ralronex.dbconfig");

			if (StringUtils.isNotBlank(dbconfigLocation)) {
				LOG.info("Lendo propriedades do arquivo {}", dbconfigLocation);
				properties = loadProductionProperties(dbconfigLocation);
			} else {
				LOG.debug("DBConfig ainda não foi localizado!");
			}

		} else {
			properties = loadDevelopmentProperties(environment);
		}

		if (Objects.nonNull(properties)) {
			PropertiesPropertySource propertySource = new PropertiesPropertySource("dbconfig", properties);
			// addLast gives this source the lowest precedence, so the same key set in application
			// properties or system properties wins over the dbconfig file.
			environment.getPropertySources().addLast(propertySource);
		}
	}

	// @SneakyThrows lets an IOException from opening or reading the file escape unchecked, which
	// stops environment preparation.
	@SneakyThrows
	private Properties loadProductionProperties(String dbconfigLocation) {

		Resource resource;

		if (dbconfigLocation.startsWith("classpath:")) {
			LOG.info("Lendo DBConfig do classpath.");
			// Only the classpath: prefix is stripped, so classpath:db/config.conf becomes the
			// classpath path db/config.conf.
			resource = new ClassPathResource(dbconfigLocation.replace("classpath:", ""));
		} else {
			LOG.info("Lendo DBConfig do file system.");
			resource = new FileSystemResource(dbconfigLocation);
		}

		Reader fileReader = new BufferedReader(
				new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8));

		Properties allProperties = new Properties();
		DBConfigPropertyReader reader = new DBConfigPropertyReader(fileReader);
		fileReader.close();
		DBConfigPropertyConfigurer unicoProperties = reader.readConfig(PREFIX_UNICO);
		// Only the unico section is converted with its JDBC options passed in. Later putAll calls
		// overwrite any identical key set by an earlier section.
		allProperties.putAll(unicoProperties.getProperties(unicoProperties.getJdbcOptions()));
		allProperties.putAll(reader.readConfig(PREFIX_UNICOSERVER).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_AISE).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_SMT).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_COMPRAS).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_CONTABILIDADE).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_PROTOCOLO).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_ELOARQUIVO).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_INTEGRACAOISS).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_CUSTOS).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_FOLHAPAGAMENTO).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_ORCAMENTO).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_ATOS).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_PRESTACAOCONTASPR).getProperties());
		allProperties.putAll(reader.readConfig(PREFIX_PRESTACAOCONTASUNIAO).getProperties());

		return allProperties;
	}

	// Builds four keys per database. With multitenant off, compras gets db.compras.user and
	// db.compras.schema of h2_apice, platform h2 and driver org.h2.Driver. With multitenant on,
	// the user is apice and the driver comes from spring.datasource.driver-class-name, defaulting
	// to H2; platform stays h2 in both cases.
	private Properties loadDevelopmentProperties(ConfigurableEnvironment environment) {
		// The default of FALSE keeps this non-null when the property is missing, so unboxing in
		// the ternaries below cannot fail.
		Boolean isMultitenantEnabled = environment.getProperty("multitenant.enabled", Boolean.class, Boolean.FALSE);
		String driverClass = isMultitenantEnabled
				? environment.getProperty("spring.datasource.driver-class-name", DRIVERCLASSH2)
				: DRIVERCLASSH2;
		String prefix = isMultitenantEnabled ? StringUtils.EMPTY : "h2_";
		Properties properties = new Properties();

		Stream.of(PREFIX_UNICO, PREFIX_AISE, PREFIX_SMT, PREFIX_COMPRAS, PREFIX_CONTABILIDADE, PREFIX_PROTOCOLO,
				PREFIX_ELOARQUIVO, PREFIX_INTEGRACAOISS, PREFIX_CUSTOS, PREFIX_FOLHAPAGAMENTO, PREFIX_ORCAMENTO,
				PREFIX_ATOS, PREFIX_PRESTACAOCONTASPR, PREFIX_PRESTACAOCONTASUNIAO).forEach(database -> {
					String user = this.getUser(database);
					properties.put(String.format("db.%s.user", database), prefix + user);
					properties.put(String.format("db.%s.schema", database), prefix + user);
					properties.put(String.format("db.%s.platform", database), "h2");
					properties.put(String.format("db.%s.driverClassName", database), driverClass);
				});

		return properties;
	}

	// Compras maps to apice and contabilidade to siscop; any other prefix is its own user name,
	// for example aise stays aise.
	private String getUser(String database) {
		if (PREFIX_COMPRAS.equals(database)) {
			return "apice";
		} else if (PREFIX_CONTABILIDADE.equals(database)) {
			return "siscop";
		}
		return database;
	}
}
