/*
 * Hibernate integrator that adds itself as a persist listener and passes each persist event to
 * every OnPersistEventListener bean. Hibernate calls integrate while building the session factory,
 * which is when registration happens.
 */
package br.com.ralronex.core.jpa.hibernate.events;

import java.util.Map;
import org.hibernate.boot.Metadata;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.PersistEvent;
import org.hibernate.event.spi.PersistEventListener;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;
import org.springframework.beans.factory.ObjectProvider;

/**
 * Entrega cada evento de persist aos beans {@link OnPersistEventListener}, antes do listener do Hibernate.
 */
public class OnPersistEventIntegrator implements Integrator, PersistEventListener {

	private static final long serialVersionUID = 1L;

	/**
	 * A provider rather than a fixed list, so listener beans are looked up on each event and may
	 * be created after this object.
	 */
	private final transient ObjectProvider<OnPersistEventListener> listeners;

	public OnPersistEventIntegrator(ObjectProvider<OnPersistEventListener> listeners) {
		this.listeners = listeners;
	}

	@Override
	public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory,
			SessionFactoryServiceRegistry serviceRegistry) {
		// Prepending puts this listener before the default persist listener, so beans see the
		// entity before Hibernate handles it.
		serviceRegistry.getService(EventListenerRegistry.class).prependListeners(EventType.PERSIST, this);
	}

	@Override
	public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
		// nada a liberar
	}

	@Override
	public void onPersist(PersistEvent event) {
		// orderedStream follows the beans' Order or Ordered rules; an exception from one listener
		// stops the rest and the persist.
		listeners.orderedStream().forEach(listener -> listener.onPersist(event));
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onPersist(PersistEvent event, Map createdAlready) {
		// The cascade variant delegates to the same path; createdAlready is not consulted.
		onPersist(event);
	}
}
