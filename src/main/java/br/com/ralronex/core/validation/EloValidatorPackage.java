/*
 * Holds a root object and one of its nested children, and builds that pair from JSON with the
 * child typed to its concrete class.
 */
package br.com.ralronex.core.validation;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.ToString;

import org.springframework.util.Assert;

@Getter
@Setter
@ToString
public class EloValidatorPackage<T, C> {

	private T root;

	private C child;

	/**
	 * The no-argument constructor and the Lombok setters let Jackson fill the object.
	 */
	public EloValidatorPackage() {

	}

	public EloValidatorPackage(T root, C child) {
		super();
		this.root = root;
		this.child = child;
	}

	/**
	 * Desserializa o Json {@code json} para um objecto {@code EloValidatorPackage<Object, Object> }.
	 */
	@SneakyThrows
	public static <T> EloValidatorPackage<T, ?> desserializeFromJson(ObjectMapper mapper, Class<T> rootClass, String childFielName,
			String json) {
		Assert.notNull(mapper, "Mapper não pode ser nulo.");
		Assert.notNull(rootClass, "RootClass não pode ser nulo.");
		Assert.hasText(childFielName, "childFielName não pode ser nulo ou vazio.");
		Assert.hasText(json, "Json text não pode ser nulo ou vazio.");
		MetaModel metaModelRoot = MetaModelLoader.newMetaModel(rootClass);
		MetaModel metaModelChild = metaModelRoot.byPath(childFielName);
		// The child class is looked up by its simple type name in the root's package. For example,
		// root com.x.Pedido with a child type named Item loads com.x.Item. If no such class
		// exists, the ClassNotFoundException escapes unchecked through SneakyThrows.
		Class<?> childClass = Class.forName(rootClass.getPackage().getName() + "." + metaModelChild.getDataType());
		// Builds the parametric type EloValidatorPackage<Root, Child>, so Jackson binds the child
		// as its concrete class instead of a generic map.
		JavaType parametricType = TypeFactory.defaultInstance().constructParametricType(EloValidatorPackage.class, rootClass, childClass);
		return mapper.readValue(json, parametricType);
	}

}
