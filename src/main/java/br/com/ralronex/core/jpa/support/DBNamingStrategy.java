/*
 * Turns a table or schema name into the form an implementation chooses.
 */
package br.com.ralronex.core.jpa.support;

public interface DBNamingStrategy {
	String tableName(String name);
	String schemaName(String name);
}
