/*
 * Naming strategy whose physical names stay as written, except that schema names can be swapped
 * through the db.<name>.schema property. Implicit names come from the JPA-compliant base class.
 * The same schemaName and tableName logic is also exposed through DBNamingStrategy for use outside
 * Hibernate.
 */
package br.com.ralronex.core.jpa.hibernate.naming;

import br.com.ralronex.core.jpa.support.DBNamingStrategy;
import java.util.Objects;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyJpaCompliantImpl;
import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Nomes como escritos; o schema lógico vira o {@code db.<nome>.schema} configurado, quando existe.
 */
@Component
public class RalronexNamingStrategy extends ImplicitNamingStrategyJpaCompliantImpl
		implements PhysicalNamingStrategy, DBNamingStrategy {

	private static final long serialVersionUID = 1L;

	private final transient Environment environment;

	public RalronexNamingStrategy(Environment environment) {
		this.environment = environment;
	}

	@Override
	public String schemaName(String name) {
		if (StringUtils.isBlank(name)) {
			return name;
		}
		// Example: name "financeiro" with db.financeiro.schema=fin gives "fin"; without the
		// property the name itself comes back. Blank or null names are returned unchanged before
		// any lookup.
		return environment.getProperty(String.format("db.%s.schema", name), name);
	}

	@Override
	public String tableName(String name) {
		// Only the part before the first dot is mapped, e.g. "financeiro.conta.x" with schema fin
		// becomes "fin.conta.x". Names without a dot, or null, pass through.
		if (StringUtils.contains(name, '.')) {
			return schemaName(StringUtils.substringBefore(name, ".")) + "." + StringUtils.substringAfter(name, ".");
		}
		return name;
	}

	@Override
	public Identifier toPhysicalSchemaName(Identifier name, JdbcEnvironment jdbcEnvironment) {
		// The quoting flag is kept, so a quoted logical schema stays quoted after mapping.
		return Objects.isNull(name) ? null : Identifier.toIdentifier(schemaName(name.getText()), name.isQuoted());
	}

	@Override
	public Identifier toPhysicalCatalogName(Identifier name, JdbcEnvironment jdbcEnvironment) {
		// Catalog, table, sequence and column names pass through unchanged.
		return name;
	}

	@Override
	public Identifier toPhysicalTableName(Identifier name, JdbcEnvironment jdbcEnvironment) {
		return name;
	}

	@Override
	public Identifier toPhysicalSequenceName(Identifier name, JdbcEnvironment jdbcEnvironment) {
		return name;
	}

	@Override
	public Identifier toPhysicalColumnName(Identifier name, JdbcEnvironment jdbcEnvironment) {
		return name;
	}
}
