/*
 * Before an entity is persisted, reads each field marked SaveIfNotExists through its getter and,
 * when that referenced entity has no row for its id in the same session, persists it as well.
 */
package br.com.ralronex.core.jpa.hibernate.events;

import br.com.ralronex.core.annotation.SaveIfNotExists;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.utils.ReflectionUtils;

import java.util.Objects;

import lombok.NoArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import org.hibernate.Session;
import org.hibernate.event.spi.PersistEvent;
import org.springframework.stereotype.Component;

@Log4j2
@NoArgsConstructor
@Component
public class OnPersistEventListenerSaveIfNotExist implements OnPersistEventListener {

	@SneakyThrows
	@Override
	public void onPersist(PersistEvent event) {
		// Only fields declared on the entity's own class are scanned; annotated fields inherited
		// from superclasses are not seen.
		for (final var field : event.getObject().getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(SaveIfNotExists.class)) {
				final var method = ReflectionUtils.getGetterMethod(field.getDeclaringClass(), field.getName());
				// The getter's value must be an EloEntity or the cast fails; checked reflection
				// exceptions from invoke are rethrown unchecked through SneakyThrows.
				final EloEntity<?> objectToSave = (EloEntity<?>) method.invoke(event.getObject());
				saveIfNotExists(objectToSave, event.getSession());
			}
		}
	}

	private void saveIfNotExists(EloEntity<?> objectToSave, Session session) {
		// A null reference is skipped, so an unset annotated field adds nothing.
		if (Objects.nonNull(objectToSave)) {
			// An existing row with the same id leaves the referenced entity untouched, so
			// duplicates are not inserted.
			final var persist = session.find(objectToSave.getClass(), objectToSave.getId());
			if (Objects.isNull(persist)) {
				log.info("persisting  " + objectToSave);
				session.persist(objectToSave);
			}
		}
	}
}
