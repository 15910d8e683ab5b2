/*
 * Wraps a fixed set of values for membership tests; duplicates collapse and lookups use equals and
 * hashCode.
 */
package br.com.ralronex.core.utils;

import java.util.HashSet;
import java.util.Set;

public final class OptionsUtils<T> {

  private final Set<T> content = new HashSet<>();

  private OptionsUtils() {
  }

  @SafeVarargs
  public static <T> OptionsUtils<T> of(T... values) {
    OptionsUtils<T> optional = new OptionsUtils<>();
    for (T t : values) {
      optional.content.add(t);
    }
    return optional;
  }

  public boolean contains(T value) {
    return content.contains(value);
  }
}
