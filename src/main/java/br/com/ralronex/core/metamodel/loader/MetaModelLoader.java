/*
 * Builds a MetaModel tree from a class by reflection. It walks the instance fields, then the
 * fields of each expandable nested type, using JPA, Hibernate and project annotations for
 * captions, relations, keys and the fields to include. newMetaModel starts the walk; loadFields
 * filters the fields of one class and calls newField for each one. newField fills a MetaModelField
 * and recurses back into loadFields for nested types. A set of the classes on the current branch
 * stops recursion on cyclic references.
 */
package br.com.ralronex.core.metamodel.loader;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.MetaModelField;
import br.com.ralronex.core.metamodel.MetaModelRelation;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelFieldPath;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.core.metamodel.annotation.ToModel;
import br.com.ralronex.core.utils.EnumUtils;
import br.com.ralronex.core.utils.ReflectionUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import org.hibernate.annotations.Formula;
import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;

/**
 * Monta o {@link MetaModel} de uma classe a partir dos seus campos e anotações.
 */
public final class MetaModelLoader {

	private MetaModelLoader() {
	}

	public static MetaModel newMetaModel(Class<?> clazz) {
		return newMetaModel(clazz, Collections.emptyList());
	}

	/**
	 * @param fieldsOf campos do primeiro nível a carregar; todos quando vazio
	 */
	public static MetaModel newMetaModel(Class<?> clazz, List<String> fieldsOf) {
		MetaModel metaModel = new MetaModel();
		metaModel.setClazz(clazz);
		metaModel.setDataType(clazz.getSimpleName());
		// Seeded with the root class, so a field pointing back to the root is listed without
		// children.
		Set<Class<?>> path = new HashSet<>();
		path.add(clazz);
		loadFields(metaModel, clazz, "", fieldsOf, clazz.getAnnotation(ToModel.class), path);
		return metaModel;
	}

	private static void loadFields(MetaModel parent, Class<?> clazz, String parentPath, List<String> fieldsOf,
			ToModel toModel, Set<Class<?>> path) {
		// Copied so the caller's list is never modified; the ToModel "of" entries are added to the
		// requested names.
		List<String> of = new ArrayList<>(fieldsOf);
		List<String> exclude = new ArrayList<>();
		if (Objects.nonNull(toModel)) {
			of.addAll(Arrays.asList(toModel.of()));
			exclude.addAll(Arrays.asList(toModel.exclude()));
		}
		for (Field field : getFields(clazz)) {
			String name = field.getName();
			// A non-empty "of" list keeps only the listed names, and "exclude" removes names even
			// when they are listed. Example: of [id, nome] with exclude [nome] keeps only id.
			if ((!of.isEmpty() && !of.contains(name)) || exclude.contains(name)) {
				continue;
			}
			// If a subclass redeclares a superclass field name, the subclass entry replaces the
			// value but keeps the superclass's position in the map.
			parent.getFields().put(name, newField(clazz, field, parentPath, path));
		}
	}

	private static List<Field> getFields(Class<?> clazz) {
		LinkedList<Field> fields = new LinkedList<>();
		for (Class<?> current = clazz; current != null && !Object.class.equals(current); current = current.getSuperclass()) {
			// Inserting at index 0 places each superclass's fields before those of the classes
			// below it; static, synthetic and MetaModelIgnore fields are dropped.
			fields.addAll(0, Stream.of(current.getDeclaredFields())
					.filter(field -> !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic())
					.filter(field -> !field.isAnnotationPresent(MetaModelIgnore.class))
					.collect(Collectors.toList()));
		}
		return fields;
	}

	private static MetaModelField newField(Class<?> owner, Field field, String parentPath, Set<Class<?>> path) {
		MetaModelField model = new MetaModelField();
		Class<?> type = getType(field);
		String fullPath = parentPath + field.getName();
		model.setFieldName(field.getName());
		model.setFieldPath(field.getName());
		// MetaModelFieldPath changes only this field's full path; children are still built from
		// the path formed by the field names.
		model.setFieldFullPath(field.isAnnotationPresent(MetaModelFieldPath.class)
				? field.getAnnotation(MetaModelFieldPath.class).value() : fullPath);
		model.setCaption(getCaption(owner, field));
		model.setClazz(type);
		model.setDataType(type.getSimpleName());
		model.setRelation(getRelation(field));
		// Both Id and EmbeddedId mark a key; otherwise primaryKey stays null rather than false.
		if (field.isAnnotationPresent(Id.class) || field.isAnnotationPresent(EmbeddedId.class)) {
			model.setPrimaryKey(Boolean.TRUE);
		}
		// Only many-to-one fields become unchangeable; fields without a relation and fields of
		// other relation kinds stay changeable.
		model.setChangeable(model.getRelation().filter(MetaModelRelation.MANY_TO_ONE::equals).isEmpty());
		model.setCalculatedModel(field.isAnnotationPresent(Transient.class) || field.isAnnotationPresent(Formula.class));
		if (type.isEnum()) {
			model.setEnumOptions(getEnumOptions(type));
		} else if (isExpandable(type) && !path.contains(type)) {
			Set<Class<?>> childPath = new HashSet<>(path);
			childPath.add(type);
			// Nested levels ignore the caller's field list; a ToModel on the field takes
			// precedence over one on the nested type.
			loadFields(model, type, fullPath + ".", Collections.emptyList(),
					field.isAnnotationPresent(ToModel.class) ? field.getAnnotation(ToModel.class) : type.getAnnotation(ToModel.class),
					childPath);
		}
		return model;
	}

	private static Class<?> getType(Field field) {
		// Collection fields use their element type, e.g. List<Item> expands Item; a raw or
		// unresolvable collection falls back to Object.
		if (Collection.class.isAssignableFrom(field.getType())) {
			Class<?> element = ResolvableType.forField(field).asCollection().resolveGeneric(0);
			return element == null ? Object.class : element;
		}
		return field.getType();
	}

	private static boolean isExpandable(Class<?> type) {
		// Simple values, arrays and any class in a java.* package are treated as leaves.
		return !BeanUtils.isSimpleValueType(type) && !type.isArray() && !type.getName().startsWith("java.");
	}

	private static String getCaption(Class<?> owner, Field field) {
		Caption caption = field.getAnnotation(Caption.class);
		// The getter's Caption is used only when the field itself has none; with neither, the
		// caption is the field name.
		Method getter = ReflectionUtils.getGetterMethod(owner, field.getName());
		if (caption == null && getter != null) {
			caption = getter.getAnnotation(Caption.class);
		}
		return caption == null ? field.getName() : caption.value();
	}

	/**
	 * Checks run in this order, so a field with both ManyToOne and another relation annotation is
	 * reported as MANY_TO_ONE.
	 */
	private static MetaModelRelation getRelation(Field field) {
		if (field.isAnnotationPresent(ManyToOne.class)) {
			return MetaModelRelation.MANY_TO_ONE;
		}
		if (field.isAnnotationPresent(OneToOne.class)) {
			return MetaModelRelation.ONE_TO_ONE;
		}
		if (field.isAnnotationPresent(OneToMany.class) || field.isAnnotationPresent(ManyToMany.class)
				|| field.isAnnotationPresent(ElementCollection.class)) {
			return MetaModelRelation.ONE_TO_MANY;
		}
		// An EmbeddedId field reaches this check and is reported as EMBEDDED in addition to being
		// flagged as a key.
		if (field.isAnnotationPresent(Embedded.class) || field.isAnnotationPresent(EmbeddedId.class)) {
			return MetaModelRelation.EMBEDDED;
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<EnumValue> getEnumOptions(Class type) {
		// EnumConverter types supply their own codes and descriptions; any other enum uses its
		// constant name as both code and description.
		if (EnumConverter.class.isAssignableFrom(type)) {
			return new ArrayList<>(EnumUtils.getEnumValuesMap(type).getListValues());
		}
		return Stream.of(type.getEnumConstants())
				.map(constant -> new EnumValue(((Enum) constant).name(), ((Enum) constant).name(), constant))
				.collect(Collectors.toList());
	}
}
