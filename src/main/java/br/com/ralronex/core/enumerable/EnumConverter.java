/*
 * Contract for enums that carry a stored value and a display description.
 */
package br.com.ralronex.core.enumerable;

public interface EnumConverter<T extends Enum<T>, V> {
	V getValue();

	String getDescricao();
}
