/*
 * On each persist event, hands the entity, its session factory and a shared sequence cache to
 * EloSequenceGenerator so that entity attributes receive their next sequence values.
 */
package br.com.ralronex.core.jpa.hibernate.events;

import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;

import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.hibernate.SessionFactory;
import org.hibernate.event.spi.PersistEvent;
import org.hibernate.internal.SessionFactoryImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@NoArgsConstructor
@Log4j2
@Component
public class OnPersistEventListenerSequence implements OnPersistEventListener {

	/**
	 * Injected by Spring, so only a container-managed instance has a non-null cache.
	 */
	@Autowired
	private EloSequenceCache eloSequenceCache;

	@Override
	public void onPersist(PersistEvent event) {
		SessionFactory sessionFactory = event.getSession().getSessionFactory();
		// The factory must be a SessionFactoryImpl or this cast throws; the cast is used only to
		// log the datasource property.
		SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl) sessionFactory;
		log.debug("Execute sequence for  entityManager "
				+ sessionFactoryImpl.getProperties().get("hibernate.connection.datasource"));
		EloSequenceGenerator.attrNextValues(event.getObject(), event.getSession().getSessionFactory(), eloSequenceCache);

	}

}
