/*
 * Lookup table from a stored value to its EnumValue entry, kept in insertion order by a
 * LinkedHashMap. getEnum returns null for a null or unknown value. Adding a value that is already
 * present replaces the earlier entry. getValues hands out the live map, while getListValues builds
 * a new list each call.
 */
package br.com.ralronex.core.enumerable;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnumValues<E extends Enum<E>, V> {
	private final Map<V, EnumValue<E, V>> values = new LinkedHashMap<>();

	public E getEnum(V value) {
		if ( value != null && values.containsKey(value)) {
			return values.get(value).getValue();
		}
		return null;
	}

	public void add(V value, EnumValue<E, V> enumValue) {
		values.put(value, enumValue);
	}

	public Map<V, EnumValue<E, V>> getValues() {
		return values;
	}

	public List<EnumValue<E, V>> getListValues() {
		return Lists.newArrayList(values.values());
	}
}
