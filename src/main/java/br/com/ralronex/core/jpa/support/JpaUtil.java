package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.utils.ObjectUtils;

import com.google.common.base.Strings;

import de.danielbechler.util.Assert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

import lombok.SneakyThrows;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.hibernate.collection.internal.PersistentSet;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.Oracle8iDialect;
import org.hibernate.dialect.PostgreSQL81Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.pojo.bytebuddy.SerializableProxy;
import org.hibernate.query.criteria.internal.path.PluralAttributePath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Utilidades comuns a jpa
 */
public final class JpaUtil {

	private static final String DOTCHARACTER = ".";

	private static final transient Logger LOG = LoggerFactory.getLogger(JpaUtil.class);

	private JpaUtil() {
	}

	/**
	 * Seta um parâmetro na query se e somente se o parâmetro existir. Isso é
	 * útil para geração de queries dinâmicamente.
	 * 
	 * @param query
	 *            Query a ter o parâmetro setado
	 * @param param
	 *            Nome do parâmetro
	 * @param paramValue
	 *            Valor do parâmetro
	 */
	public static void attrParameterIfExists(Query query, String param, Optional<?> paramValue) {
		// An empty Optional or a name absent from the query leaves the query untouched. The same
		// call works whether or not an optional clause made it into the query text.
		if (paramValue.isPresent()
				&& query.getParameters().stream().map(p -> p.getName()).anyMatch(p -> p.equals(param))) {
			query.setParameter(param, paramValue.get());
		}
	}

	/**
	 * Método utilitário para pegar o campo correspondente ao atributo, com
	 * suporte pra sub atributos marcados com "dot"
	 */
	public static <T> Path<Object> getFieldPath(Root<T> root, String path) {
		// Splits on dots, so "a.b.c" becomes three names. An empty path gives no names and the
		// method returns null.
		String[] attributes = StringUtils.split(path, DOTCHARACTER);
		Object o = null;
		From<?, ?> from = root;
		List<String> pathSinceFrom = new ArrayList<>();
		for (String attributeName : attributes) {
			if (o == null) {
				o = root.get(attributeName);
			} else {
				o = ((Path) o).get(attributeName);
			}
			// Example "a.b.c" where b is a collection: "a" is joined from the root, then "b" from
			// that join, and "c" is read from the join of "b". Each call adds new joins to the
			// query.
			if (o instanceof PluralAttributePath) {
				// a coleção é juntada a partir do caminho anterior, não da raiz
				for (String previous : pathSinceFrom) {
					from = from.join(previous);
				}
				pathSinceFrom.clear();
				o = from = from.join(attributeName);
			} else {
				pathSinceFrom.add(attributeName);
			}
		}
		return (Path) o;
	}

	/**
	 * Método que retorna a annotation Table de uma entity
	 */
	private static Optional<Table> findTableAnnotation(Class<?> entityType) {
		return Optional.ofNullable(AnnotationUtils.findAnnotation(entityType, Table.class));
	}

	/**
	 * Método que retorna o nome da tabela de uma entity
	 */
	public static String getTablename(Class<?> entityType) {
		Optional<Table> annotation = findTableAnnotation(entityType);
		if (annotation.isPresent() && !Strings.isNullOrEmpty(annotation.get().name())) {
			return annotation.get().name();
		}
		// Single-table subclasses share the parent's table, so the parent's simple name is used.
		return getClassFromEntity(entityType).getSimpleName();
	}

	/**
	 * Método que retorna o schema default de uma entity
	 */
	public static String getSchema(Class<?> entityType, SessionFactory sessionFactory) {
		String schemaValue = null;
		Optional<Table> annotation = findTableAnnotation(entityType);

		if (annotation.isPresent()) {
			schemaValue = annotation.get().schema();

			// A blank schema with a qualified name such as "sch.tab" yields "sch".
			if (StringUtils.isBlank(schemaValue) && !StringUtils.isBlank(annotation.get().name())
					&& annotation.get().name().contains(DOTCHARACTER)) {
				schemaValue = StringUtils.substringBefore(annotation.get().name(), DOTCHARACTER);
			}
		}

		if (StringUtils.isBlank(schemaValue)) {
			SessionFactoryImplementor sfi = sessionFactory.unwrap(SessionFactoryImplementor.class);
			// Falls back to the configured default schema, which may itself be null.
			return sfi.getSettings().getDefaultSchemaName();
		}
		return schemaValue;
	}

	/**
	 * Método que retorna o catalog (database) de uma entity
	 */
	public static String getCatalog(Class<?> entityType) {
		Optional<Table> annotation = findTableAnnotation(entityType);
		if (annotation.isPresent()) {
			// A blank catalog is returned as null, not as an empty string.
			return StringUtils.defaultIfBlank(annotation.get().catalog(), null);
		}
		return null;
	}

	/**
	 * Método que retorna o nome da coluna no banco de dados para determinado
	 * campo de uma entity
	 */
	public static String getDatabaseColumnName(Field field) {
		if (field.isAnnotationPresent(Column.class)) {
			Column annotation = field.getAnnotation(Column.class);
			return StringUtils.defaultIfBlank(annotation.name(), field.getName());
		}
		return field.getName();
	}

	public static String getQuerySequencesStringWithSchema(Dialect dialect) {
		// Subclasses of these dialects also match. The caller must pass :sequence_name in upper
		// case, since the column side is upper-cased.
		if (dialect instanceof PostgreSQL81Dialect || dialect instanceof H2Dialect) {
			return "select sequence_schema||'.'||sequence_name as sequence_name from information_schema.sequences "
					+ " where Upper(sequence_schema||'.'||sequence_name) = :sequence_name";
		}

		if (dialect instanceof Oracle8iDialect) {
			return "select SEQUENCE_OWNER||'.'||SEQUENCE_NAME as sequence_name FROM ALL_SEQUENCES "
					+ " where Upper(SEQUENCE_OWNER||'.'||SEQUENCE_NAME) = :sequence_name";
		}

		throw new IllegalArgumentException("Dialect \"" + dialect + "\" não suportado");
	}

	public static String getQuerySequencesStringWithoutSchema(Dialect dialect) {
		if (dialect instanceof PostgreSQL81Dialect || dialect instanceof H2Dialect) {
			// Limits matches to the current user's schema or PUBLIC, because no schema is given.
			return "select sequence_name as sequence_name from information_schema.sequences "
					+ " where Upper(sequence_name) = :sequence_name "
					+ " and (sequence_schema = current_user or Upper(sequence_schema) = 'PUBLIC')";
		}

		if (dialect instanceof Oracle8iDialect) {
			return "select SEQUENCE_NAME as sequence_name FROM ALL_SEQUENCES "
					+ " where Upper(SEQUENCE_NAME) = :sequence_name";
		}

		throw new IllegalArgumentException("Dialect \"" + dialect + "\" não suportado");
	}

	public static String getQueryAllSequences(Dialect dialect) {
		if (dialect instanceof PostgreSQL81Dialect || dialect instanceof H2Dialect) {
			return "select sequence_name as sequence_name from information_schema.sequences ";
		}

		if (dialect instanceof Oracle8iDialect) {
			return "select SEQUENCE_NAME as sequence_name FROM ALL_SEQUENCES ";
		}

		throw new IllegalArgumentException("Dialect \"" + dialect + "\" não suportado");
	}

	public static <T> T initializeAndUnproxy(T entity) {
		Assert.notNull(entity, "entity");
		LOG.debug(String.format("initializeAndUnproxy of class %s", entity.getClass().getName()));

		// Loads the entity first, so unproxying returns the real object rather than null.
		Hibernate.initialize(entity);
		T unproxied = unproxyEntity(entity);
		JpaUtil.initializeAndUnproxyFields(unproxied, new ArrayList<>());
		return unproxied;
	}

	public static <T> T initializeAndUnproxyFieldsDetach(T entity, EntityManager em) {
		T entityResult = initializeAndUnproxy(entity);
		// Detaching only after everything is loaded leaves a graph that can be read outside the
		// persistence context.
		em.detach(entityResult);
		return entityResult;
	}

	/**
	 * Inicializa os campos proxy e analiza as propriedades detalhando e removendo tudo de lazy.
	 * Objetos já visitados são reaproveitados para evitar recursão infinita.
	 */
	@SneakyThrows
	@SuppressWarnings({ "unchecked", "rawtypes"})
	private static <T> void initializeAndUnproxyFields(T entity, List<Object> visitedObjs) {
		visitedObjs.add(entity);
		List<PropertyDescriptor> properties = Arrays.asList(PropertyUtils.getPropertyDescriptors(entity));
		for (PropertyDescriptor property : properties) {
			Field field = FieldUtils.getField(entity.getClass(), property.getName(), true);

			// A property with no backing field is skipped by isFieldValid below.
			if (field == null) {
				LOG.warn("Not found field " + property.getName());
			}

			if (isFieldValid(field)) {
				Object value = property.getReadMethod().invoke(entity);

				if (isValueValid(value)) {
					// Matching uses equals, not identity. The earlier visited instance is reused,
					// which stops cycles between entities from recursing forever.
					if (visitedObjs.contains(value)) {
						LOG.debug(String.format("Find in visiteds property %s of class %s ", property.getName(),
								entity.getClass().getName()));
						// pega o que já foi "visitado" anteriormente e evita looping de recursividade
						value = visitedObjs.get(visitedObjs.indexOf(value));
					} else {
						LOG.debug(String.format("initializeAndUnproxy property %s of class %s ", property.getName(),
								entity.getClass().getName()));

						// Initialize before unproxying, so the proxy already holds its loaded
						// target.
						Hibernate.initialize(value);

						value = unproxyEntity(value);

						// An empty collection is assigned back unchanged, so it keeps its original
						// class.
						if (Collection.class.isAssignableFrom(value.getClass()) && !((Collection) value).isEmpty()) {
							LOG.debug(String.format("initializeAndUnproxy collection property %s of class %s ", property.getName(),
									entity.getClass().getName()));
							
							Collection<?> coll = (Collection<?>) value;
							
							// nova coleção com a classe concreta quando a original é uma coleção persistente do Hibernate
							Class<?> clazzConcretePersistentCollection = getCollectionProtectedClassIfIsProxy(value);
							
							// The class needs a no-arg constructor. The copy replaces the
							// Hibernate collection so the field holds a plain collection.
							Collection collNew = (Collection) BeanUtils.instantiateClass(clazzConcretePersistentCollection);
							
							for (Object item : coll) {
								Object unProxyItem = unproxyEntity(item);
								initializeAndUnproxyFields(unProxyItem, visitedObjs);
								collNew.add(unProxyItem);
							}
							value = collNew;
						} else {
							initializeAndUnproxyFields(value, visitedObjs);
						}
					}
					// seta o valor diretamente no campo
					field.setAccessible(true);
					field.set(entity, value);
				}
			}
		}
	}

	/**
	 * Verifica se é um valor valido para processamento
	 */
	private static boolean isValueValid(Object value) {
		return value != null && !isSimpleProperty(value.getClass());
	}

	/**
	 * Se o campo notifica que é uma properie não expecificada no banco de dados
	 * ele será ignorado
	 */
	private static boolean isFieldValid(Field field) {
		return field != null && !field.isAnnotationPresent(Transient.class);
	}

	/**
	 * Verifica se o atributo é simples (incluindo tipos temporais)
	 */
	public static boolean isSimpleProperty(Class<?> clazz) {
		// Temporal values count as leaf values, so they are never walked into as beans.
		return BeanUtils.isSimpleProperty(clazz) || Temporal.class.isAssignableFrom(clazz);
	}

	/**
	 * Verifica se uma bean é proxy
	 */
	public static boolean isProxy(Object entity) {
		return entity instanceof HibernateProxy;
	}

	private static Object unproxyHibernateProxy(HibernateProxy hibernateProxy) {
		Object result = hibernateProxy.writeReplace();
		// writeReplace yields the target entity once the proxy is initialized. A SerializableProxy
		// result becomes null, so callers get null rather than a proxy.
		return result instanceof SerializableProxy ? null : result;
	}

	public static Class<?> getCollectionProtectedClassIfIsProxy(Object collection) {
		Assert.notNull(collection, "collection");

		if (PersistentCollection.class.isAssignableFrom(collection.getClass())) {

			// A set's stored snapshot is a map, not a set. A LinkedHashSet is used instead and
			// keeps the iteration order of the items copied into it.
			if (PersistentSet.class.isAssignableFrom(collection.getClass())) {
				return LinkedHashSet.class;
			}

			PersistentCollection persistentCollection = (PersistentCollection) collection;
			// For other persistent collections the snapshot's class is the plain collection type.
			return persistentCollection.getStoredSnapshot().getClass();
		}

		return collection.getClass();
	}

	/**
	 * Remove o proxy.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T unproxyEntity(T entity) {
		if (!isProxy(entity))
			return entity;

		if (entity instanceof HibernateProxy) {
			HibernateProxy hibernateProxy = (HibernateProxy) entity;
			return (T) unproxyHibernateProxy(hibernateProxy);
		}

		return null;
	}
	
    public static Class<?> getClassFromEntity(Class<?> entityClass) {
    	Class<?> superclass = entityClass.getSuperclass();
    	
    	if (ObjectUtils.isInheritanceSingleTable(superclass)) {
    		return superclass;
    	}
    	
    	return entityClass;
    }
}
