/*
 * Builds a CREATE SEQUENCE statement from the wrapped Hibernate dialect and appends
 * database-specific suffixes to it.
 */
package br.com.ralronex.core.jpa.support;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.Oracle8iDialect;
import org.hibernate.dialect.PostgreSQL9Dialect;

/**
 * Classe que envolve comportamentos do dialeto que não estão implementados.
 *
 */
public class DialectWrapper {

    private final Dialect dialect;

    public DialectWrapper(Dialect dialect) {
        this.dialect = dialect;

        assert this.dialect != null;
    }

    @SuppressWarnings("deprecation")
    public String getCreateSequenceStrings(String sequenceName, int initialValue, int incrementSize) {
        // Only the first statement the dialect returns is used; any further entries in the array
        // are ignored.
        StringBuffer seq = new StringBuffer(dialect.getCreateSequenceStrings(sequenceName, initialValue, incrementSize)[0]);
        // isAssignableFrom also matches subclasses, so dialects extending these classes get the
        // suffix too. For example, PostgreSQL with sequence seq_a yields the base text followed by
        // "; grant all on sequence seq_a to PUBLIC;".
        if (Oracle8iDialect.class.isAssignableFrom(dialect.getClass())) {
            seq.append(" nocache");
        } else if (PostgreSQL9Dialect.class.isAssignableFrom(dialect.getClass())) {
            seq.append(String.format("; grant all on sequence %s to PUBLIC;", sequenceName));
        }

        return seq.toString();
    }

}
