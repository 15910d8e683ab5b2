/*
 * Reflection helpers for enums that implement EnumConverter: they index an enum's constants by
 * code, find the Java type of that code, and look up a constant from a code.
 */
package br.com.ralronex.core.utils;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.core.enumerable.EnumValues;
import org.springframework.core.ResolvableType;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Mapa das constantes de um {@link EnumConverter} pelo seu código.
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>, V> EnumValues<E, V> getEnumValuesMap(Class<E> enumClass) {
        EnumValues<E, V> values = new EnumValues<>();
        // Each constant is cast to EnumConverter, so an enum that does not implement it fails with
        // ClassCastException.
        for (E constant : enumClass.getEnumConstants()) {
            EnumConverter<?, V> converter = (EnumConverter<?, V>) constant;
            values.add(converter.getValue(), new EnumValue<>(converter.getValue(), converter.getDescricao(), constant));
        }
        return values;
    }

    /**
     * Tipo do código ({@code V}) de um enum {@link EnumConverter}.
     */
    public static Class<?> getTypeOf(Class<?> enumClass) {
        // Index 1 is the second type argument that the enum declares for EnumConverter;
        // resolveGeneric returns null when it cannot be resolved.
        return ResolvableType.forClass(enumClass).as(EnumConverter.class).resolveGeneric(1);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T> Object getEnumFromValue(Class<T> enumClass, Object value) {
        // The whole map is rebuilt on every call before the value is looked up.
        return getEnumValuesMap((Class) enumClass).getEnum(value);
    }
}
