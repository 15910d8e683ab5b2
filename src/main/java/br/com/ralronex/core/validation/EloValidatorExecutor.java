/*
 * Central validation entry point. validate runs standard Bean Validation with a message
 * interpolator that can reach the entity, then calls every custom validator registered for the
 * entity's class. validateChild validates a nested object, then runs validators registered for the
 * root class and one specific field against the root. Registrations are stored in an in-memory map
 * and filled by EloValidatorAbstract during bean initialisation.
 */
package br.com.ralronex.core.validation;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.web.advice.JsonFilterFields;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.MessageInterpolator;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.hibernate.validator.internal.engine.MessageInterpolatorContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EloValidatorExecutor {

	private static final Locale LOCALE = new Locale("pt", "BR");

	/**
	 * Keys are EloValidatorRegister instances. That class does not override equals or hashCode, so
	 * each registerValidator call adds its own entry.
	 */
	private final Map<EloValidatorRegister<?>, EloValidator<?>> map = new HashMap<>();

	private final transient Logger log = LoggerFactory.getLogger(getClass());

	private final ValidatorFactory validatorFactory;

	@Autowired
	public EloValidatorExecutor(ValidatorFactory validatorFactory) {
		this.validatorFactory = validatorFactory;
	}


	public <T> List<EloViolation> validate(T entity) {
		Validator validator = getValidator(entity);
		Set<ConstraintViolation<T>> constraintViolations = validator.validate(entity);
		List<EloViolation> listViolations = new ArrayList<>();
		if (!constraintViolations.isEmpty()) {
			listViolations.addAll(getViolations(constraintViolations));
		}
		List<EloValidator<T>> listValidators = new ArrayList<>();
		// A null field name makes accept compare only the class. So validators registered for
		// (Pessoa, null) and for (Pessoa, "endereco") both run here.
		map.forEach((k, v) -> listValidators.addAll(getAllAcceptValidators(entity.getClass(), null, k, v)));
		listValidators.forEach(i -> listViolations.addAll(i.valid(entity)));
		return listViolations;
	}

	/**
	 * Builds a fresh validator for each call so the interpolator can capture this particular
	 * entity.
	 */
	private <T> Validator getValidator(T entity) {
		return validatorFactory.usingContext().messageInterpolator(new MessageInterpolator() {

			@Override
			public String interpolate(String messageTemplate, Context context, Locale locale) {
				// The cast relies on the Hibernate Validator provider supplying this context type.
				MessageInterpolatorContext messageInterpolatorContext = (MessageInterpolatorContext) context;

				Map<String, Object> expressionVariables = new HashMap<>();
				expressionVariables.put("entity", entity);

				// Copies every value from the original context but replaces the expression
				// variables, so message templates can refer to the validated entity as "entity".
				MessageInterpolatorContext messageNew = new MessageInterpolatorContext(messageInterpolatorContext.getConstraintDescriptor(),
						messageInterpolatorContext.getValidatedValue(), messageInterpolatorContext.getRootBeanType(), messageInterpolatorContext.getPropertyPath(),
						messageInterpolatorContext.getMessageParameters(), expressionVariables, messageInterpolatorContext.getExpressionLanguageFeatureLevel(),
						messageInterpolatorContext.isCustomViolation());

				return validatorFactory.getMessageInterpolator().interpolate(messageTemplate, messageNew, locale);
			}

			@Override
			public String interpolate(String messageTemplate, Context context) {
				// Calls made without a locale are resolved in pt-BR.
				return interpolate(messageTemplate, context, LOCALE);
			}
		}).getValidator();
	}

	/**
	 * Converts each constraint violation into an EloViolation carrying a human caption for its
	 * property path. An empty set yields an empty immutable list.
	 */
	public static <T> List<EloViolation> getViolations(Set<ConstraintViolation<T>> violations) {
		ImmutableList.Builder<EloViolation> builder = ImmutableList.builder();

		for (ConstraintViolation<T> violation : violations) {
			Class<T> rootBeanClass = (Class<T>) violation.getRootBeanClass();
			MetaModel metaModel = null;
			if (rootBeanClass.isAnnotationPresent(JsonFilterFields.class)) {
				// When the root class carries JsonFilterFields, the metamodel is built only from
				// the listed fields before the caption is looked up.
				metaModel = MetaModelLoader.newMetaModel(rootBeanClass, Arrays.asList(rootBeanClass.getAnnotation(JsonFilterFields.class).of()));
			} else {
				metaModel = MetaModelLoader.newMetaModel(rootBeanClass);
			}

			String fieldCaption = metaModel.getCaption(violation.getPropertyPath().toString());

			builder.add(
					new EloViolation(violation.getMessage(), fieldCaption,
							violation.getPropertyPath().toString(), rootBeanClass
							));
		}
		return builder.build();
	}

	/**
	 * The child's own violations come first. Then only validators registered for exactly (root
	 * class, fieldName) are run, and they receive the root, not the child. Class-only
	 * registrations are skipped, because the non-null name never equals their null field.
	 */
	public <T, C> List<EloViolation> validateChild(T root, C child, String fieldName) {
		List<EloViolation> listJPAviolations = validate(child);
		List<EloViolation> listOthersViolations = new ArrayList<>();
		listOthersViolations.addAll(listJPAviolations);
		List<EloValidator<T>> listValidators = new ArrayList<>();
		map.forEach((k, v) -> listValidators.addAll(getAllAcceptValidators(root.getClass(), fieldName, k, v)));
		listValidators.forEach(i -> listOthersViolations.addAll(i.valid(root)));
		return listOthersViolations;
	}

	/**
	 * Returns a list with at most one element. It is wrapped as a list so the callers can use
	 * addAll.
	 */
	private <T> List<EloValidator<T>> getAllAcceptValidators(Class<?> clazz, String fieldName, EloValidatorRegister<?> register, EloValidator<?> validator) {
		List<EloValidator<T>> list = new ArrayList<>();
		if (register.accept(clazz, fieldName)) {
			list.add((EloValidator<T>) validator);
		}
		if (!list.isEmpty()) {
			log.debug(String.format("Found %d validator for class '%s' and fieldName '%s'", list.size(), clazz.getSimpleName(), fieldName));
		}
		return list;
	}

	public <T> void registerValidator(Class<T> clazzEntity, String fieldName, EloValidator<T> eloValidator) {
		map.put(new EloValidatorRegister<>(clazzEntity, fieldName), eloValidator);
	}

}
