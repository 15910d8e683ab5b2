/*
 * Runs the SQL scripts configured under spring.sql.init against one given DataSource, reusing
 * Spring Boot's script-initializer base class. The constructor turns the properties into settings:
 * script locations, separator, encoding and continue-on-error. The base class decides whether and
 * when to run, and uses isEmbeddedDatabase to choose. runScripts does the actual execution.
 */
package br.com.ralronex.core.config;

import java.nio.charset.Charset;
import java.util.List;
import javax.sql.DataSource;
import org.springframework.boot.autoconfigure.sql.init.SqlDataSourceScriptDatabaseInitializer;
import org.springframework.boot.autoconfigure.sql.init.SqlInitializationProperties;
import org.springframework.boot.jdbc.EmbeddedDatabaseConnection;
import org.springframework.boot.sql.init.AbstractScriptDatabaseInitializer;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Executa os scripts {@code spring.sql.init} antes do changelog do Liquibase ({@link DatabaseInitializerDetector}).
 */
public class DataSourceSchemaInitializer extends AbstractScriptDatabaseInitializer {

	private final DataSource dataSource;

	public DataSourceSchemaInitializer(DataSource dataSource, SqlInitializationProperties properties) {
		// Settings are derived once here from the properties, so later changes to the properties
		// object don't affect this initializer.
		super(SqlDataSourceScriptDatabaseInitializer.getSettings(properties));
		this.dataSource = dataSource;
	}

	@Override
	protected boolean isEmbeddedDatabase() {
		// The base class consults this when the initialization mode only allows embedded
		// databases, so a non-embedded DataSource skips the scripts in that mode.
		return EmbeddedDatabaseConnection.isEmbedded(dataSource);
	}

	@Override
	protected void runScripts(List<Resource> resources, boolean continueOnError, String separator, Charset encoding) {
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.setContinueOnError(continueOnError);
		populator.setSeparator(separator);
		// A null encoding leaves the populator's default script encoding in place.
		if (encoding != null) {
			populator.setSqlScriptEncoding(encoding.name());
		}
		// Scripts run in the order of the resources list; with continueOnError false, the first
		// failing statement stops the run.
		resources.forEach(populator::addScript);
		// Borrows a connection from the DataSource for the run and releases it afterwards;
		// failures surface as Spring DataAccessException subclasses.
		DatabasePopulatorUtils.execute(populator, dataSource);
	}
}
