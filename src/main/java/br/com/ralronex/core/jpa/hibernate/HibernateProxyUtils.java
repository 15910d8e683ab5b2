package br.com.ralronex.core.jpa.hibernate;

import br.com.ralronex.core.jpa.support.JpaUtil;
import javax.persistence.EntityManager;

public final class HibernateProxyUtils {

	private HibernateProxyUtils() {
	}

	/**
	 * Inicializa e remove os proxies do grafo da entidade.
	 */
	public static <T> T initializeProxys(T entity, EntityManager entityManager) {
		return JpaUtil.initializeAndUnproxy(entity);
	}
}
