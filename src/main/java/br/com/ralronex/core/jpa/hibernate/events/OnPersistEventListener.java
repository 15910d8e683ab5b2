/*
 * Callback that receives a Hibernate persist event for the entity being persisted.
 */
package br.com.ralronex.core.jpa.hibernate.events;

import org.hibernate.event.spi.PersistEvent;

public interface OnPersistEventListener {
	
	void onPersist(PersistEvent event);

}
