package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.annotation.EloSequence;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EmbeddedId;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.StatelessSession;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public final class EloSequenceUtils {

	private static final Logger LOG = LoggerFactory.getLogger(EloSequenceUtils.class);

	private EloSequenceUtils() {
	}

	/**
	 * Método recursivo para realizar as recuperações dos campos anotados com
	 * {@link EloSequence}.
	 * 
	 * @param obj               Objeto a ser analisado,
	 * @param clazz             Tipo.
	 * @param fields            Mapa contendo os campos anotados.
	 * @param onlyMergeFields   Se for definido true, apenas objeto que setou o
	 *                          applyOnMerge=true sera considerado.
	 */
	@SneakyThrows
	private static void internalGetAnnotatedFields(final Object obj, final Class<?> clazz,
			final Map<Field, Object> fields, final Boolean onlyMergeFields) {
		final Field[] dclFields = clazz.getDeclaredFields();
		for (int i = 0; i < dclFields.length; i++) {
			final Field field = dclFields[i];
			boolean isAnnoted = field.isAnnotationPresent(EloSequence.class);
			if (isAnnoted) {
				EloSequence ann = field.getAnnotation(EloSequence.class);
				// Caso o campo anotado com @EloSequence não funcione em merge, ignorá-lo
				if (ann.applyOnMerge() != onlyMergeFields && onlyMergeFields) {
					LOG.trace("Ignore field " + clazz.getName() + "." + field.getName() + " on merge.");
				} else {
					// The owning object is stored so that fields inside an embedded id are set on
					// the id instance.
					fields.put(field, obj);
				}
			} else {
				// Embedded ids are searched only when the field itself has no @EloSequence. A null
				// embedded id is logged and its fields get no values.
				isAnnoted = field.isAnnotationPresent(EmbeddedId.class);
				if (isAnnoted) {
					field.setAccessible(true);
					final Object objEmbeddedId = field.get(obj);
					if (Objects.nonNull(objEmbeddedId)) {
						internalGetAnnotatedFields(objEmbeddedId, objEmbeddedId.getClass(), fields, onlyMergeFields);
					} else {
						LOG.warn("Campo {} da classe {} não foi inicializado.", field.getName(), clazz.getName());
					}
				}
			}
		}
		// The same object is walked up to, but excluding, Object, so inherited annotated fields
		// are included.
		final Class<?> superclass = clazz.getSuperclass();
		if (!superclass.equals(Object.class)) {
			internalGetAnnotatedFields(obj, superclass, fields, onlyMergeFields);
		}
	}

	/**
	 * Recupera todos os campos que são marcados com {@link EloSequence}.<br>
	 * Busca também em todos os super classes. Realiza a verificação recusiva em
	 * todos os campos anotados com {@link EmbeddedId}.
	 * 
	 * @param obj Objeto a ser analisado,
	 * @return Mapa de campos. Chave: Campo. Value: Objeto do campo..
	 */
	public static Map<Field, Object> getAnnotatedFields(final Object obj) {
		final Map<Field, Object> fields = new HashMap<>();
		// A null object yields an empty map.
		if (obj != null) {
			internalGetAnnotatedFields(obj, obj.getClass(), fields, false);
		}
		return fields;
	}

	/**
	 * Recupera os campos para o merge entity.<br>
	 * Realiza a busca nos campos anotados com {@link EloSequence} que tem
	 * applyOnMerge=true e na super classe, caso seja definido.
	 * 
	 * @param obj Objeto a ser inspecionado.
	 * @return Campos a serem analisados para avaliar se devem obter o valor de uma
	 *         sequence.
	 */
	public static Map<Field, Object> getAnnotatedMergeFields(final Object obj) {
		final Map<Field, Object> fields = new HashMap<>();
		if (obj != null) {
			internalGetAnnotatedFields(obj, obj.getClass(), fields, true);
		}
		return fields;
	}

	/**
	 * Executa o sql em um statelesssession.
	 * 
	 * @param sessionImpl Session.
	 * @param sql         SQL nativo.
	 */
	public static void executeSqlStatelessSession(final SessionFactoryImplementor sessionImpl, final String sql) {
		final StatelessSession ss = sessionImpl.openStatelessSession();
		try {
			// Each statement commits in its own transaction, apart from any caller transaction.
			ss.beginTransaction();
			ss.createNativeQuery(sql).executeUpdate();
			ss.getTransaction().commit();
		} finally {
			ss.close();
		}
	}

	public static String resolveSequenceName(final String sequence, final Class<?> entity) {
		final String clsName = JpaUtil.getClassFromEntity(entity).getSimpleName();
		String seq;
		// An empty name defaults to "s_" plus the lower-case simple class name, e.g. Order gives
		// "s_order".
		if (StringUtils.isEmpty(sequence)) {
			seq = "s_" + clsName.toLowerCase(LocaleContextHolder.getLocale());
		} else {
			seq = sequence;
		}
		return seq;
	}

}
