/*
 * Loads a properties source once and builds a DBConfigPropertyConfigurer for each prefix
 * requested, reading keys named <prefix>.<field>. Several prefixes can be read from the same
 * loaded file.
 */
package br.com.ralronex.core.config;

import java.io.Reader;
import java.util.Properties;

import lombok.SneakyThrows;

import org.springframework.context.i18n.LocaleContextHolder;

public class DBConfigPropertyReader {

  private final Properties properties;

  @SneakyThrows
  public DBConfigPropertyReader(Reader reader) {
    this.properties = new Properties();
    this.properties.load(reader);
  }

  public DBConfigPropertyConfigurer readConfig(String prefix) {
    String db = getStringProperty(prefix, "db");
    // Lowercasing is locale-dependent. Comparisons in the configurer ignore case, so "Oracle" and
    // "oracle" behave the same.
    String dbtype = getStringProperty(prefix, "dbtype").toLowerCase(LocaleContextHolder.getLocale());
    String host = getStringProperty(prefix, "host");
    String password = getStringProperty(prefix, "password");
    String user = getStringProperty(prefix, "user");
    String server = getStringProperty(prefix, "server");
    String port = getStringProperty(prefix, "port");
    String instance = getStringProperty(prefix, "instance");

    DBConfigPropertyConfigurer dbConfigPropertyConfigurer = new DBConfigPropertyConfigurer(prefix, db, dbtype, host, password, user, server, port, instance);
    dbConfigPropertyConfigurer.setJdbcOptions(getStringProperty(prefix, "jdbcOptions"));

    return dbConfigPropertyConfigurer;
  }

  /**
   * A missing key yields "" and never null. For example, prefix "main" with "port" reads
   * main.port.
   */
  private String getStringProperty(String prefix, String propName) {
    return this.properties.getProperty(prefix + "." + propName, "");
  }
}
