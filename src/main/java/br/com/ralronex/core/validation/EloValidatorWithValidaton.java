/*
 * Adapter where subclasses add violations to a list that is created fresh for each call, then
 * returned.
 */
package br.com.ralronex.core.validation;

import java.util.ArrayList;
import java.util.List;

public abstract class EloValidatorWithValidaton<T> extends EloValidatorAbstract<T> {

	@Override
	public List<EloViolation> valid(T entity) {
		List<EloViolation> violations = new ArrayList<>();
		valid(entity, violations);
		return violations;
	}

	protected abstract void valid(T entity, List<EloViolation> violations);

}
