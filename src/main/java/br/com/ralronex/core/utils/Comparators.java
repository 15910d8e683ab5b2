/*
 * Builds a comparator that orders objects by a named field, read through ReflectionUtils, and
 * places null field values after all others.
 */
package br.com.ralronex.core.utils;

import java.util.Comparator;
import java.util.function.Function;

public final class Comparators {

  private Comparators() {}

  public static <T, U extends Comparable<? super U>> Comparator<T> comparingField(Class<T> classType, String fieldName){
    Function<T, U> keyExtractor = ReflectionUtils.fieldExtractor(classType, fieldName);
    Comparator<U> keyComparator = Comparator.nullsLast(Comparator.naturalOrder());
    return Comparator.comparing(keyExtractor, keyComparator);
  }

}
