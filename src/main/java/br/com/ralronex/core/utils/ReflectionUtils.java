/*
 * Reflection helpers that resolve the generic type arguments of a class and reach bean properties
 * through their getters and setters via Spring BeanUtils property descriptors.
 */
package br.com.ralronex.core.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.springframework.beans.BeanUtils;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    @SuppressWarnings("rawtypes")
    public static Class getClassParameterizedType(Class<?> clazz) {
        return getClassParameterizedType(clazz, 0);
    }

    /**
     * Argumento de tipo da superclasse ou interface parametrizada mais próxima.
     */
    @SuppressWarnings("rawtypes")
    public static Class getClassParameterizedType(Class<?> clazz, int index) {
        // The generic superclass is checked first, then each generic interface in declaration
        // order, and the first parameterized one decides. For example, for A extends
        // CrudService<Pessoa, Long>, index 1 gives Long.
        List<Type> types = new ArrayList<>();
        types.add(clazz.getGenericSuperclass());
        types.addAll(Arrays.asList(clazz.getGenericInterfaces()));
        for (Type type : types) {
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[index];
                // A parameterized argument such as List<String> yields its raw class List.
                return argument instanceof ParameterizedType ? (Class) ((ParameterizedType) argument).getRawType()
                        : (Class) argument;
            }
        }
        // With no parameterized direct supertype, the search goes up the superclass chain,
        // stopping before Object, and then into the first interface only.
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && !Object.class.equals(superclass)) {
            return getClassParameterizedType(superclass, index);
        }
        if (clazz.getInterfaces().length > 0) {
            return getClassParameterizedType(clazz.getInterfaces()[0], index);
        }
        throw new IllegalArgumentException("Tipo parametrizado não encontrado em " + clazz.getName());
    }

    public static Method getGetterMethod(Class<?> clazz, String fieldName) {
        PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(clazz, fieldName);
        // Null when the class has no such property; the read method is also null for a write-only
        // property.
        return descriptor == null ? null : descriptor.getReadMethod();
    }

    public static Method getSetterMethod(Class<?> clazz, String fieldName, Class<?> type) {
        PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(clazz, fieldName);
        return descriptor == null ? null : descriptor.getWriteMethod();
    }

    @SuppressWarnings("unchecked")
    public static <T, U> Function<T, U> fieldExtractor(Class<T> clazz, String fieldName) {
        Method getter = getGetterMethod(clazz, fieldName);
        // The getter is looked up once, when the function is built; Spring's invokeMethod rethrows
        // reflection exceptions as unchecked ones.
        return object -> (U) org.springframework.util.ReflectionUtils.invokeMethod(getter, object);
    }
}
