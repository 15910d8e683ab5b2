/*
 * Static helper for reaching Hibernate internals from a session factory.
 */
package br.com.ralronex.core.jpa.hibernate;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;

public final class HibernateUtils {

	private HibernateUtils() {
	}

	public static Dialect getDialect(SessionFactoryImplementor sessionFactory) {
		// Returns the dialect resolved by the factory's JDBC services.
		return sessionFactory.getJdbcServices().getDialect();
	}
}
