/*
 * Converts enums that implement EnumConverter to and from their stored column value for JPA. Each
 * concrete subclass fixes the enum type. The constructor gets that enum class from the runtime
 * subclass through ReflectionUtils and has EnumUtils build the lookup once per converter instance,
 * and convertToEntityAttribute reads from that lookup.
 */
package br.com.ralronex.core.converter;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;
import br.com.ralronex.core.utils.ReflectionUtils;

import javax.persistence.AttributeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public abstract class AbstractEnumAttributeConverter<E extends Enum<E> & EnumConverter<E, V>, V> implements AttributeConverter<E, V> {

	private final transient Logger log = LoggerFactory.getLogger(this.getClass());
	private final EnumValues<E, V> values;

	public AbstractEnumAttributeConverter() {
		Class<E> enumClass = (Class<E>) ReflectionUtils.getClassParameterizedType(this.getClass());
		this.values = EnumUtils.getEnumValuesMap(enumClass);
		log.warn("Instanciate Enum Converter");
	}

	@Override
	public V convertToDatabaseColumn(E attribute) {
		// A null attribute is written as a null column.
		if (attribute != null) {
			return attribute.getValue();
		}
		return null;
	}

	@Override
	public E convertToEntityAttribute(V dbData) {
		// A null column, or a value with no entry in the lookup, comes back as null rather than
		// throwing.
		return values.getEnum(dbData);
	}
}
