/*
 * Reflection and formatting helpers for persistence code: rendering values as text, checking for
 * collections and JPA single-table inheritance, and copying bean properties. copyProperties does a
 * Spring shallow copy, then rebuilds collection contents element by element through
 * internalCopyProperties. One list of visited source collections is shared across that whole
 * recursive walk.
 */
package br.com.ralronex.core.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import lombok.SneakyThrows;

import org.apache.commons.lang.ClassUtils;
import org.springframework.beans.BeanUtils;

public final class ObjectUtils {

  private static final Integer MAX_DIGITS = 10;

  private ObjectUtils() {
  }

  public static String formatToString(Object objectFromDb) {
    if (objectFromDb == null) {
      return null;
    }
    // Strings, characters and UUIDs are wrapped in single quotes as they are, so abc becomes
    // 'abc'.
    if (ClassUtils.isAssignable(objectFromDb.getClass(), String.class) || ClassUtils.isAssignable(objectFromDb.getClass(), Character.class) || ClassUtils.isAssignable(objectFromDb.getClass(), UUID.class)) {
      return String.format("'%s'", objectFromDb);
    } else if (ClassUtils.isAssignable(objectFromDb.getClass(), Date.class)) {
      // Dates are quoted in month/day/year form.
      return String.format("'%s'", DateUtils.formatDate("MM/dd/yyyy", (Date) objectFromDb));
    } else if (ClassUtils.isAssignable(objectFromDb.getClass(), Double.class)) {
      final DecimalFormatSymbols newSymbols = new DecimalFormatSymbols(LocaleUtils.PT_BR);
      // Pattern 0 means no grouping; with up to ten fraction digits and the pt-BR comma separator,
      // 1234.5 gives 1234,5 and 2.0 gives 2.
      DecimalFormat df = new DecimalFormat("0");
      df.setMaximumFractionDigits(MAX_DIGITS);
      df.setDecimalFormatSymbols(newSymbols);
      return df.format(objectFromDb);
    } else {
      return objectFromDb.toString();
    }
  }

  public static boolean isCollection(Object obj) {
    if (obj == null) {
      return false;
    }
    return obj instanceof Collection;
  }

  public static boolean isInheritanceSingleTable(final Class<?> paramClass) {
    return Objects.nonNull(paramClass) && paramClass.isAnnotationPresent(Inheritance.class)
        && paramClass.getAnnotation(Inheritance.class).strategy().equals(InheritanceType.SINGLE_TABLE);
  }

  public static void copyProperties(Object source, Object target) {
    List<Collection<?>> copieds = new ArrayList<>();
    internalCopyProperties(source, target, copieds);
  }

  @SneakyThrows
  private static void internalCopyProperties(Object source, Object target, List<Collection<?>> copieds) {
    // Spring copies the matching properties first; the loop then handles collection fields
    // declared on the target class itself, not inherited ones.
    BeanUtils.copyProperties(source, target);
    for (Field field : target.getClass().getDeclaredFields()) {
      if (Collection.class.isAssignableFrom(field.getType())) {
        // The descriptor comes from the target class, but its getter is also invoked on source, so
        // source must expose the same getter.
        PropertyDescriptor targetPd = BeanUtils.getPropertyDescriptor(target.getClass(), field.getName());
        Collection<?> collectionSource = (Collection) targetPd.getReadMethod().invoke(source);
        Collection<Object> collectionTarget = (Collection) targetPd.getReadMethod().invoke(target);
        // Skips null or equal collections, including one the shallow copy already shared, and any
        // collection visited before, which stops repeated copying when object graphs loop back.
        if (Objects.nonNull(collectionSource) && Objects.nonNull(collectionTarget) && !collectionSource.equals(collectionTarget) && !copieds.contains(collectionSource)) {
          copieds.add(collectionSource);
          collectionSource.forEach(objSource -> {
            // Each element is rebuilt through its own class's no-argument constructor, then copied
            // recursively.
            Object objTarget = BeanUtils.instantiateClass(objSource.getClass());
            internalCopyProperties(objSource, objTarget, copieds);
            collectionTarget.add(objTarget);
          });
        }
      }
    }
  }
}
