package br.com.ralronex.core.validation;

/**
 * Pairs an entity class with an optional field name; a null field name marks a class-wide
 * registration.
 */
public class EloValidatorRegister<T> {

	private final Class<T> clazzEntity;

	private final String fieldName;

	public EloValidatorRegister(Class<T> clazzEntity, String fieldName) {
		this.clazzEntity = clazzEntity;
		this.fieldName = fieldName;
	}

	public Class<T> getClazzEntity() {
		return clazzEntity;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Verifica se o registro aceita a classe e o fieldName. Se o fieldName
	 * for null apenas a classe eh verificada; caso contrario sao verificados
	 * a classe e o nome do campo.
	 */
	public boolean accept(Class<?> clazzEntity, String fieldName) {
		if (fieldName == null) {
			return accept(clazzEntity);
		}
		// A class-wide registration has a null field, so it never matches when a field name is
		// given.
		return this.clazzEntity.equals(clazzEntity) && fieldName.equals(this.fieldName);
	}

	/**
	 * Verifica se o registro aceita a classe passada como parametro.
	 */
	public boolean accept(Class<?> clazzEntity) {
		return this.clazzEntity.equals(clazzEntity);
	}

}
