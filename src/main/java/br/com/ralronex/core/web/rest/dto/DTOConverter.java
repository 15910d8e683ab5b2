/*
 * Maps DTOs onto existing entities and entities back into DTOs.
 */
package br.com.ralronex.core.web.rest.dto;

import br.com.ralronex.core.domain.support.EloEntity;

public interface DTOConverter<E extends EloEntity<?>, D> {

	E from(D dto, E existing);

	D to(E entity);
}
