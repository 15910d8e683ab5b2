/*
 * Base for custom validators that register themselves with the shared executor once Spring has
 * built them. The entity type is resolved from the subclass's runtime class when the instance is
 * created. By default a validator is registered for the whole class with a null field name.
 */
package br.com.ralronex.core.validation;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.utils.ReflectionUtils;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class EloValidatorAbstract<T> implements EloValidator<T>, InitializingBean {

	@Autowired
	private EloValidatorExecutor executor;

	/**
	 * Computed during construction, before autowiring, so any registration can use it.
	 */
	private final Class<T> typeOfEntity = ReflectionUtils.getClassParameterizedType(getClass());

	@Override
	public abstract List<EloViolation> valid(T entity);

	@Override
	public void afterPropertiesSet() {
		// Runs after autowiring, so the executor is already injected when registration happens.
		registerValidator();
	}

	/**
	 * A field-specific registration is also picked up by validateChild for that exact field name.
	 */
	public void registerValidator(String fieldName) {
		MetaModel metaModel = MetaModelLoader.newMetaModel(typeOfEntity);
		metaModel.byPath(fieldName);
		executor.registerValidator(typeOfEntity, fieldName, this);
	}

	protected void registerValidator() {
		executor.registerValidator(typeOfEntity, null, this);
	}

}
