/*
 * Contract for a custom validator that returns violations found on an entity.
 */
package br.com.ralronex.core.validation;

import java.util.List;

public interface EloValidator<T> {
	List<EloViolation> valid(T entity);
}
