/*
 * Bean Validation check that evaluates a Spring expression against the validated object and, only
 * when it yields true, validates that same object again under the activated groups, copying each
 * resulting violation into the current context. initialize must run first to store the condition
 * and groups that isValid reads.
 */
package br.com.ralronex.core.validation;

import java.util.Set;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Responsável por realizar a validação da regra condicional.
 * 
 *
 */
public class ConditionalValidator implements ConstraintValidator<ConditionalValid, Object> {

	private final ValidatorFactory validatorFactory;
	private String condition;
	private Class<?>[] activateGroups;

	/**
	 * The factory is supplied from outside and used for the nested validation run.
	 */
	public ConditionalValidator(ValidatorFactory validatorFactory) {
		super();
		this.validatorFactory = validatorFactory;
	}

	@Override
	public void initialize(ConditionalValid constraintAnnotation) {
		condition = constraintAnnotation.condition();
		activateGroups = constraintAnnotation.activateGroups();
	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {

		Boolean conditionValue = null;

		// Cria o evaluation context.
		StandardEvaluationContext evalContext = new StandardEvaluationContext(value);

		// Avaliamos a condição
		ExpressionParser parser = new SpelExpressionParser();
		// The validated object is the expression root, so a condition like "tipo == 'PJ'" reads
		// its tipo property; the expression is parsed again on every call.
		conditionValue = parser.parseExpression(this.condition).getValue(evalContext, Boolean.class);

		// A null or false result makes the object valid without running the activated groups.
		if (conditionValue != null && BooleanUtils.isTrue(conditionValue)) {
			Validator validator = validatorFactory.getValidator();
			Set<ConstraintViolation<Object>> violations = validator.validate(value, activateGroups);

			if (violations.isEmpty()) {
				return true;
			} else {
				// The default message is suppressed so only the nested violations, each placed on
				// its original property path, are reported.
				context.disableDefaultConstraintViolation();

				for (ConstraintViolation<Object> constraintViolation : violations) {
					context.buildConstraintViolationWithTemplate(constraintViolation.getMessage())
							.addPropertyNode(constraintViolation.getPropertyPath().toString()).addConstraintViolation();
				}

				return false;
			}
		} else {
			return true;
		}
	}

}
