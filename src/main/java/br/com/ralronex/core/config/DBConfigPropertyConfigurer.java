/*
 * Holds one database connection's settings and derives the JDBC URL, driver class, Hibernate
 * dialect, validation query, schema and port from them. The dbtype value, matched
 * case-insensitively against Oracle, Postgres, SQLServer and h2, selects every derived value.
 * getProperties gathers all of these into a Properties object with keys of the form
 * db.<prefix>.<name>. DBConfigPropertyReader builds instances from a properties file, and only
 * jdbcOptions can change after construction.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.utils.Cipher;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

public class DBConfigPropertyConfigurer {

  private static final String DEFAULT_ORACLE_PORT = "1521";

  private static final String DEFAULT_POSTGRES_PORT = "5432";

  private static final String DEFAULT_MSSQL_PORT = "1433";

  private static final String DEFAULT_H2_PORT = "9092";

  /**
   * Used only to build the property keys in getProperties; it never appears in a URL.
   */
  private final String prefix;

  @Getter
  private final String db;

  @Getter
  private final String dbtype;

  @Getter
  private final String host;

  @Getter
  private final String password;

  @Getter
  private final String user;

  @Getter
  private final String server;

  /**
   * May be blank, so callers should read it through getPort, which substitutes a default for the
   * database type.
   */
  private final String port;

  /**
   * Read only on the SQL Server-style URL path, and only when it is not blank.
   */
  private final String instance;

  @Setter
  @Getter
  private String jdbcOptions;

  public DBConfigPropertyConfigurer(String prefix, String db, String dbtype, String host, String password, String user, String server, String port, String instance) {
    this.prefix = prefix;
    this.db = db;
    this.dbtype = dbtype;
    this.host = host;
    // The stored password is the result of Cipher.xorDecodeHex on the configured value, so
    // getPassword and getProperties return that result rather than the raw input.
    this.password = Cipher.xorDecodeHex(password);
    this.user = user;
    this.server = server;
    this.port = port;
    this.instance = instance;
  }

  /**
   * A null, empty or whitespace-only port falls back to the default for the type. For example,
   * dbtype "postgres" with port "" gives "5432". An explicit port is returned unchanged. An
   * unrecognised type with a blank port returns the blank value itself.
   */
  public String getPort() {
    if (StringUtils.isBlank(port)) {
      if (isOracle()) {
        return DEFAULT_ORACLE_PORT;
      }

      if (isPostgres()) {
        return DEFAULT_POSTGRES_PORT;
      }

      if (isSQLServer()) {
        return DEFAULT_MSSQL_PORT;
      }

      if (isH2()) {
        return DEFAULT_H2_PORT;
      }
    }

    return port;
  }

  private boolean isOracle() {
    return "Oracle".equalsIgnoreCase(this.dbtype);
  }

  private boolean isPostgres() {
    return "Postgres".equalsIgnoreCase(this.dbtype);
  }

  private boolean isSQLServer() {
    return "SQLServer".equalsIgnoreCase(this.dbtype);
  }

  private boolean isH2() {
    return "h2".equalsIgnoreCase(this.dbtype);
  }

  /**
   * Oracle needs a FROM clause, so it selects from dual; every other type uses the bare form.
   */
  public String getValidationQuery() {
    if (this.isOracle()) {
      return "select 1 from dual";
    }

    return "select 1";
  }

  /**
   * For Oracle the schema is the user name uppercased with the current LocaleContextHolder locale,
   * so "app" becomes "APP". Other types return the user as given.
   */
  public String getSchema() {
    if (this.isOracle()) {
      return this.user.toUpperCase(LocaleContextHolder.getLocale());
    }

    return this.user;
  }

  public String getUrl() {
    return this.getUrl("");
  }

  public String getUrl(String jdbcUrlOptions) {
    if (this.isOracle()) {
      return String.format("jdbc:oracle:thin:@%s:%s:%s", server, this.getPort(), this.db);
    }

    if (this.isPostgres()) {
      return String.format("jdbc:postgresql://%s:%s/%s%s", this.host, this.getPort(), this.db, jdbcUrlOptions);
    }

    if (this.isH2()) {
      return String.format("jdbc:h2:tcp://%s:%s/%s%s", this.host, this.getPort(), this.db, jdbcUrlOptions);
    }

    if (StringUtils.isNotBlank(this.instance)) {
      return String.format("jdbc:jtds:sqlserver://%s:%s;instance=%s;databasename=%s", this.host, this.getPort(), this.instance, this.db);
    }

    return String.format("jdbc:jtds:sqlserver://%s:%s;databasename=%s", this.host, this.getPort(), this.db);
  }

  public String getDriverClassName() {
    if (this.isOracle()) {
      return "oracle.jdbc.OracleDriver";
    }

    if (this.isPostgres()) {
      return "org.postgresql.Driver";
    }

    if (this.isSQLServer()) {
      return "net.sourceforge.jtds.jdbc.Driver";
    }

    if (this.isH2()) {
      return "org.h2.Driver";
    }

    // Returns an empty string for any type other than the four recognised ones.
    return "";
  }

  /**
   * Only Oracle and Postgres get a dialect; SQLServer, h2 and anything else get an empty string.
   */
  public String getDialect() {
    if (this.isOracle()) {
      return "org.hibernate.dialect.Oracle10gDialect";
    }
    if (this.isPostgres()) {
      return "org.hibernate.dialect.PostgreSQL95Dialect";
    }

    return "";
  }

  public Properties getProperties() {
    return this.getProperties("");
  }

  /**
   * Properties.put rejects null values, so a field passed to the constructor as null makes this
   * throw. The reader avoids that by defaulting missing keys to "". With prefix "main", the URL is
   * stored under "db.main.url".
   */
  public Properties getProperties(String jdbcUrlOptions) {
    Properties properties = new Properties();
    properties.put(String.format("db.%s.user", this.prefix), this.user);
    properties.put(String.format("db.%s.password", this.prefix), this.password);
    properties.put(String.format("db.%s.schema", this.prefix), this.getSchema());
    properties.put(String.format("db.%s.url", this.prefix), this.getUrl(jdbcUrlOptions));
    properties.put(String.format("db.%s.host", this.prefix), this.getHost());
    properties.put(String.format("db.%s.server", this.prefix), this.getServer());
    properties.put(String.format("db.%s.port", this.prefix), this.getPort());
    properties.put(String.format("db.%s.db", this.prefix), this.getDb());
    properties.put(String.format("db.%s.driverClassName", this.prefix), this.getDriverClassName());
    properties.put(String.format("db.%s.validation-query", this.prefix), this.getValidationQuery());
    properties.put(String.format("db.%s.platform", this.prefix), this.getDbtype());
    properties.put(String.format("db.%s.dialect", this.prefix), this.getDialect());

    return properties;
  }
}
