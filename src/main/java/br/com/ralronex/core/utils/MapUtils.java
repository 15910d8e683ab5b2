/*
 * Cleans a parameter map in place and fills the gaps from a defaults map.
 */
package br.com.ralronex.core.utils;

import com.google.common.collect.Maps;

import java.util.Map;

public final class MapUtils {

  private MapUtils() {
  }

  public static void mergeValues(Map<String, Object> params, Map<String, Object> defaultParams) {
    Map<String, Object> tempParams = Maps.newHashMap();
    // Iterates over a copy so entries can be removed from params without a
    // ConcurrentModificationException.
    tempParams.putAll(params);
    for (Map.Entry<String, Object> item : tempParams.entrySet()) {
      if (item.getValue() == null) {
        params.remove(item.getKey());
        continue;
      }
      if (item.getValue().toString().trim().isEmpty()) {
        params.remove(item.getKey());
      }
    }

    // Defaults fill only the keys absent after cleanup, so {a: " "} with defaults {a: 1} ends as
    // {a: 1}.
    defaultParams.forEach((key, value) -> params.putIfAbsent(key, defaultParams.get(key)));
  }
}
