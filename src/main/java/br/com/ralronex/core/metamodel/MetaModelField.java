/*
 * Describes one field within a MetaModel: its name, paths, caption, relation kind, key flag and
 * enum options. As a MetaModel itself, it can hold child fields, which lets path lookups descend
 * through nested objects.
 */
package br.com.ralronex.core.metamodel;

import br.com.ralronex.core.enumerable.EnumValue;
import com.fasterxml.jackson.annotation.JsonIgnore;
import java.util.List;
import java.util.Optional;
import lombok.Getter;
import lombok.Setter;

/**
 * Model de um campo: nome, caminho, título, relação, chave e seus próprios campos.
 */
@Getter
@Setter
@SuppressWarnings("rawtypes")
public class MetaModelField extends MetaModel {

	private String fieldName;

	private String fieldPath;

	private String fieldFullPath;

	private String caption;

	private MetaModelRelation relation;

	private Boolean primaryKey;

	/**
	 * True unless MetaModelLoader finds a many-to-one relation.
	 */
	private boolean changeable = true;

	/**
	 * Set by the loader for fields marked Transient or Formula.
	 */
	private boolean calculatedModel;

	private List<EnumValue> enumOptions;

	/**
	 * Optional getters wrap the nullable fields; absent means no relation annotation was found, or
	 * the field is not marked as a key.
	 */
	public Optional<MetaModelRelation> getRelation() {
		return Optional.ofNullable(relation);
	}

	public Optional<Boolean> getPrimaryKey() {
		return Optional.ofNullable(primaryKey);
	}

	/**
	 * Campo filho que é a chave primária.
	 */
	@JsonIgnore
	public Optional<MetaModelField> getId() {
		// Returns the first child flagged as a key, in insertion order; with several Id fields,
		// only the first is returned.
		return getFields().values().stream().filter(field -> field.getPrimaryKey().orElse(false)).findFirst();
	}
}
