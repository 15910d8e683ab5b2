/*
 * Runs Bean Validation on a person-like entity, using only the groups that the entity itself
 * reports. The results are converted with the executor's caption lookup.
 */
package br.com.ralronex.core.validation;

import br.com.ralronex.core.support.PessoaValidationGroupsQuery;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.springframework.beans.factory.annotation.Autowired;

public class EloValidatorCnpjCpf<T extends PessoaValidationGroupsQuery> extends EloValidatorAbstract<T>  {

	@Autowired
	private ValidatorFactory validatorFactory;

	@Override
	public List<EloViolation> valid(T entity) {
		Validator validator = validatorFactory.getValidator();
		// If the entity reports no groups, the empty array makes Bean Validation fall back to the
		// Default group. This validator is created straight from the factory, so it has no
		// "entity" message variable.
		Set<ConstraintViolation<T>> violations = validator.validate(entity, entity.queryValidationsGroup().toArray(new Class[] {}));
		return EloValidatorExecutor.getViolations(violations);
	}

}
