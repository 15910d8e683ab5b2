/*
 * Assigns numbers to entity fields marked with EloSequence by drawing them from database sequences
 * that are created on demand. newInstance builds one generator per field and entity type, reading
 * the annotation, column, table and schema once. generate then resolves the sequence name for the
 * given object and makes sure the sequence exists. A new sequence starts just above the current
 * column maximum, and dropOnNextValue makes an existing one be dropped and recreated. generate
 * then returns the dialect's next value, and attrNextValues and attrNextValuesMergeEntity walk an
 * object's annotated fields, take generators from an EloSequenceCache and fill only fields that
 * are still null.
 */
package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.KeyField;
import br.com.ralronex.core.el.ELParser;
import br.com.ralronex.core.jpa.hibernate.HibernateUtils;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManagerFactory;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.relational.QualifiedSequenceName;
import org.hibernate.boot.model.relational.QualifiedTableName;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.hibernate.engine.jdbc.env.spi.QualifiedObjectNameFormatter;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanExpressionContext;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.expression.StandardBeanExpressionResolver;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Instances come only from newInstance, which runs setupGeneratorBy before the generator is
 * returned; most fields stay null until then.
 */
public final class EloSequenceGenerator {

	/**
	 * Used both as the sequence step and as the amount added to the current maximum, so a column
	 * whose maximum is 41 gets a sequence starting at 42.
	 */
	private static final int INCREMENT_SIZE = 1;

	private static final Logger LOG = LoggerFactory.getLogger(EloSequenceGenerator.class);

	/**
	 * Database column of the annotated field, whose maximum seeds a new sequence.
	 */
	private String fieldName;
	/**
	 * Schema for the sequence: the annotation's schema after the naming strategy, or the table's
	 * schema when that is blank.
	 */
	private String schema;
	private String tableName;
	private String tableSchema;
	private String catalog;
	private ConfigurableBeanFactory beanFactory;
	/**
	 * Explicit template passed to newInstance; when blank, the annotation's sequenceName is used
	 * instead.
	 */
	private String sequenceName;
	/**
	 * SpEL expression from the annotation; when not blank it overrides both name sources and also
	 * decides which key fields filter the maximum query.
	 */
	private String sequenceNameFactory;
	private EloSequence eloSequence;

	private final JdbcOperations jdbcOperations;
	private final DBNamingStrategy tableNamingStrategy;
	private final QualifiedObjectNameFormatter qualifiedObjectNameFormatter;
	private final Dialect dialect;
	private final ELParser elParser = new ELParser();
	/**
	 * Key fields that restrict the maximum query; replaced from the resolved template on each
	 * getSqlMax call when a sequenceNameFactory is set.
	 */
	private List<KeyField> keyFields;
	private boolean mustDropOnNextValue;

	/**
	 * Tenant-prefixed full sequence names already checked or created by this instance; concurrent
	 * because a cached generator can be used from several threads, and once a name is here
	 * ensureSequenceExists skips the database.
	 */
	private final Set<String> fixedSequences = Sets.newConcurrentHashSet();

	private DialectWrapper getDialectWrapper(Dialect dialect) {
		return new DialectWrapper(dialect);
	}

	/**
	 * Realiza a recuperação do numero através de uma sequence criada
	 * automaticamente.
	 * 
	 * @param jdbcOperations    Operations.
	 * @param declaredField     Campo com a annotation.
	 * @param clazz             Tipo da classe (não em runtime), {@link JpaUtil},
	 *                          {@code getClassFromEntity}.
	 * @param entityManager     Entitymanager da sessão (atual).
	 * @param fmt               Strategy para obter o nome correto das tabelas.
	 * @param nomeSequence      O nome da sequence (template), quando vazio utiliza o
	 *                          pattern.
	 * @param listCustomColumns Colunas contendo os valores pais (usado para
	 *                          criar/buscar o número apropriado).
	 * @param obj               Objeto referente ao campo.
	 * @return O número gerado
	 */
	public static Long getNext(JdbcOperations jdbcOperations, Field declaredField, Class<?> clazz,
			EntityManagerFactory entityManager, DBNamingStrategy fmt, String nomeSequence, List<KeyField> listCustomColumns,
			Object obj) {
		// The factory is unwrapped to Hibernate's SessionFactory and then to its implementor,
		// which generate needs for the dialect and stateless sessions.
		final SessionFactory sessionFactory = entityManager.unwrap(SessionFactory.class);
		final SessionFactoryImplementor sessionImpl = sessionFactory.unwrap(SessionFactoryImplementor.class);
		// A new generator is built on each call, without a bean factory, so its fixedSequences set
		// starts empty and sequence existence is checked in the database every time.
		EloSequenceGenerator eloSequenceGenerator = newInstance(jdbcOperations, declaredField, clazz, sessionFactory, fmt,
				null, nomeSequence, listCustomColumns);
		return (Long) eloSequenceGenerator.generate(sessionImpl, obj);
	}

	private EloSequenceGenerator(JdbcOperations jdbcOperations, DBNamingStrategy tableNamingStrategy,
			QualifiedObjectNameFormatter qualifiedObjectNameFormatter, Dialect dialect) {
		this.jdbcOperations = jdbcOperations;
		this.tableNamingStrategy = tableNamingStrategy;
		this.qualifiedObjectNameFormatter = qualifiedObjectNameFormatter;
		this.dialect = dialect;
	}

	public String getSqlMax(Object entity) {
		final StringBuilder sb = new StringBuilder();
		// With fieldName numero and key fields cliente.id and tipo without column names, this
		// yields select max(numero) as maxValue from the qualified table Where cliente=? and
		// tipo=?.
		sb.append("select max(").append(this.fieldName).append(") as maxValue from ").append(getFullTableName());
		if (StringUtils.isNotBlank(sequenceNameFactory)) {
			// Re-extracting keeps keyFields in step with the evaluated template; getSqlMaxArgs
			// reads the same list, so it must be called after this method.
			this.keyFields = elParser.extractFields(getSequenceTemplate(entity));
		}
		if (!keyFields.isEmpty()) {
			sb.append(" Where ");
			final StringBuilder filter = new StringBuilder();
			for (KeyField keyFied : keyFields) {
				if (filter.length() > 0) {
					filter.append(" and ");
				}
				String sqlFieldName;
				// Without an explicit column, only the first segment of a dotted path is used, so
				// cliente.id filters on cliente.
				if (keyFied.getColumnName() == null) {
					sqlFieldName = keyFied.getFieldName();
					if (sqlFieldName.contains(".")) {
						sqlFieldName = StringUtils.split(sqlFieldName, ".")[0];
					}
				} else {
					sqlFieldName = keyFied.getColumnName();
				}
				filter.append(sqlFieldName).append("=?");
			}
			sb.append(filter.toString());
		}
		return sb.toString();
	}

	public String getFullTableName() {
		// A name already holding a dot is taken as qualified and returned unchanged; otherwise
		// catalog and table schema are added through Hibernate's formatter and dialect.
		if (this.tableName.indexOf('.') < 0) {
			return this.qualifiedObjectNameFormatter.format(
					new QualifiedTableName(Identifier.toIdentifier(this.catalog), Identifier.toIdentifier(this.tableSchema),
							Identifier.toIdentifier(this.tableName)),
					this.dialect);
		}
		return tableName;
	}

	public String getFullSequenceName(Object obj) {
		final String fullSequenceName = getSequenceName(obj);
		// Same rule as for tables, but an unqualified name gets the sequence schema rather than
		// the table schema.
		if (!sequenceHasSchema(fullSequenceName)) {
			return this.qualifiedObjectNameFormatter.format(
					new QualifiedSequenceName(Identifier.toIdentifier(this.catalog), Identifier.toIdentifier(this.schema),
							Identifier.toIdentifier(fullSequenceName)),
					this.dialect);
		}
		return fullSequenceName;
	}

	private boolean sequenceHasSchema(String sequenceName) {
		// A dot at the first position does not count as a schema separator.
		return sequenceName.indexOf('.') > 0;
	}

	private Object[] getSqlMaxArgs(Object entity) {
		final Object[] args = new Object[keyFields.size()];
		for (int i = 0; i < keyFields.size(); i++) {
			// Values are read from the entity by each key field's property path, in the same order
			// as the placeholders built by getSqlMax.
			args[i] = elParser.getValue(keyFields.get(i).getFieldName(), entity);
		}
		return args;
	}

	private int getInitialValue(Object obj) {
		final String sqlMax = getSqlMax(obj);
		// getSqlMax is evaluated before getSqlMaxArgs, which matters because it may replace
		// keyFields.
		Integer maxValue = this.jdbcOperations.queryForObject(sqlMax, Integer.class, getSqlMaxArgs(obj));
		if (maxValue == null) {
			maxValue = BigDecimal.ZERO.intValue();
		}
		// A null result (no rows) and a negative maximum both become 0, so the sequence starts at
		// 1; a maximum of 41 gives 42.
		maxValue = Math.max(maxValue, BigDecimal.ZERO.intValue());
		return maxValue + EloSequenceGenerator.INCREMENT_SIZE;
	}

	public String sqlCreateSequence(final Dialect d, final Object obj) {
		// Building the statement queries the table maximum, so the start value reflects the rows
		// present when the sequence is created.
		return getDialectWrapper(d).getCreateSequenceStrings(this.getFullSequenceName(obj), getInitialValue(obj),
				EloSequenceGenerator.INCREMENT_SIZE);
	}

	private String getSequenceTemplate(Object obj) {
		// With a factory expression set, its SpEL result is the template; a blank result falls
		// back through resolveSequenceName to s_ plus the lower-cased simple class name, e.g.
		// s_pedido for Pedido.
		if (StringUtils.isNotBlank(sequenceNameFactory)) {
			String parsedSequenceExpression = parseSequenceNameFactory(sequenceNameFactory, beanFactory, obj);
			return EloSequenceUtils.resolveSequenceName(parsedSequenceExpression, obj.getClass());
		} else {
			// Otherwise the explicit name wins, then the annotation's sequenceName, then the same
			// s_ default.
			return EloSequenceUtils.resolveSequenceName(StringUtils.defaultIfBlank(sequenceName, eloSequence.sequenceName()),
					obj.getClass());
		}
	}

	public Serializable generate(final SessionFactoryImplementor session, final Object obj) {
		// Existence is ensured first so the next-value query below runs against a sequence that is
		// in place.
		ensureSequenceExists(session, obj);
		final String sqlNextVal = HibernateUtils.getDialect(session).getSequenceNextValString(getFullSequenceName(obj));
		return jdbcOperations.queryForObject(sqlNextVal, Long.class);
	}

	private void ensureSequenceExists(SessionFactoryImplementor session, Object obj) {
		final String fullSequenceName = getFullSequenceName(obj);
		// Prefixing with the tenant id, or local when none is set, keeps each tenant's check
		// separate, so a sequence already checked for one tenant is still checked for another.
		String tenantSequenceName = String.format("%s_%s", TenantContextHolder.getTenantId().orElse("local"),
				fullSequenceName);
		// The lock is class-wide, so all generators serialize creation. Inside it the database is
		// queried again, and the repeated set check keeps a second thread from dropping a sequence
		// the first has just recreated.
		if (!this.fixedSequences.contains(tenantSequenceName)) {
			synchronized (EloSequenceGenerator.class) {
				boolean exists = sequenceExists(session, fullSequenceName);
				if (exists && this.mustDropOnNextValue && !this.fixedSequences.contains(tenantSequenceName)) {
					LOG.debug("[Thread {}] Drop sequence {}", Thread.currentThread().getId(), fullSequenceName);
					EloSequenceUtils.executeSqlStatelessSession(session, "drop sequence " + fullSequenceName);
					createSequence(session, obj);
				} else if (!exists) {
					createSequence(session, obj);
				}
				// Marked after either path, so the drop requested by dropOnNextValue happens at
				// most once per tenant and name for this instance.
				this.fixedSequences.add(tenantSequenceName);
			}
		}
	}

	/**
	 * Verifica se a sequência existe, consultando a base.
	 * 
	 * @param session Session
	 * @param seqName Nome da sequence.
	 * @return {@code true} caso exista, caso contrário {@code false}
	 */
	public boolean sequenceExists(SessionFactoryImplementor session, final String seqName) {
		final StatelessSession statelessSession = session.openStatelessSession();
		try {

			String sequenceExistsSql = null;
			// Qualified names use the dialect query that also matches on schema; the name is bound
			// upper-cased with the current locale, and the rows are then compared ignoring case.
			if (sequenceHasSchema(seqName)) {
				sequenceExistsSql = JpaUtil.getQuerySequencesStringWithSchema(HibernateUtils.getDialect(session));
			} else {
				sequenceExistsSql = JpaUtil.getQuerySequencesStringWithoutSchema(HibernateUtils.getDialect(session));
			}

			List<?> sequences = statelessSession.createNativeQuery(sequenceExistsSql)
					.setParameter("sequence_name", seqName.toUpperCase(LocaleContextHolder.getLocale()))
					.setResultTransformer(new FirstColumnTransformer())
					.list();
			// Each row is reduced to its first column by FirstColumnTransformer; the match is
			// against the full name as given.
			for (final String seq : (List<String>) sequences) {
				if (seqName.equalsIgnoreCase(seq)) {
					return true;
				}
			}

			return false;
		} finally {
			statelessSession.close();
		}
	}

	private void createSequence(SessionFactoryImplementor session, Object obj) {
		// The create SQL carries the start value computed from the current column maximum.
		final String sql = sqlCreateSequence(HibernateUtils.getDialect(session), obj);
		LOG.debug("[Thread {}] Criando sequence {} sql: {}", Thread.currentThread().getId(), getSequenceName(obj), sql);
		EloSequenceUtils.executeSqlStatelessSession(session, sql);
	}

	private void setupGeneratorBy(Field f, Class<?> entityType, SessionFactory sessionFactory,
			ConfigurableBeanFactory beanFactory, String nomeSequence, List<KeyField> listaNomeColunas) {
		// The field must carry EloSequence; its attributes are read here once and kept for all
		// later calls.
		this.eloSequence = f.getAnnotation(EloSequence.class);
		this.beanFactory = beanFactory;
		this.sequenceName = nomeSequence;
		this.sequenceNameFactory = eloSequence.sequenceNameFactory();
		if (listaNomeColunas == null) {
			// Key fields come from the placeholders in the annotation's sequenceName template.
			this.keyFields = this.elParser.extractFields(eloSequence.sequenceName());
			String[] annotationKeyFields = eloSequence.keyFields();
			// When the annotation lists key fields, they name columns by position: a template with
			// two placeholders and keyFields {cod_a, cod_b} maps the first to cod_a. A count
			// mismatch throws IllegalArgumentException.
			if (!annotationKeyFields[0].isEmpty()) {
				if (annotationKeyFields.length != keyFields.size()) {
					throw new IllegalArgumentException("Número de keyfields não bate com o número de fields");
				}
				for (int i = 0; i < keyFields.size(); i++) {
					keyFields.get(i).setColumnName(annotationKeyFields[i]);
				}
			}
		} else {
			// Caller-supplied key fields are used as given, and the annotation's keyFields are not
			// applied.
			this.keyFields = listaNomeColunas;
		}
		this.fieldName = JpaUtil.getDatabaseColumnName(f);
		this.tableName = this.tableNamingStrategy.tableName(JpaUtil.getTablename(entityType));
		this.tableSchema = this.tableNamingStrategy.schemaName(JpaUtil.getSchema(entityType, sessionFactory));
		this.catalog = JpaUtil.getCatalog(entityType);
		this.schema = StringUtils.defaultIfBlank(this.tableNamingStrategy.schemaName(eloSequence.schema()), this.tableSchema);
	}

	private String parseSequenceNameFactory(final String name, final ConfigurableBeanFactory beanFactory,
			final Object obj) {
		// The anonymous resolver exposes the object as #entity inside the expression.
		final StandardBeanExpressionResolver r = new StandardBeanExpressionResolver() {
			@Override
			protected void customizeEvaluationContext(final StandardEvaluationContext evalContext) {
				evalContext.setVariable("entity", obj);
			}
		};
		// Bean references in the expression are resolved from the given bean factory.
		final BeanExpressionContext ctx = new BeanExpressionContext(beanFactory, null);
		return (String) r.evaluate(name, ctx);
	}

	/**
	 * Seta o valor obtido da sequence em um campo identificado por
	 * {@link EloSequence}.
	 * 
	 * @param object      Objeto a ser inspecionado.
	 * @param sessionImpl Session factory (base utilizada).
	 */
	@SneakyThrows
	public static void attrNextValues(final Object object, final SessionFactory sessionImpl,
			final EloSequenceCache eloSequenceCache) {
		final Map<Field, Object> fields = EloSequenceUtils.getAnnotatedFields(object);
		attrSequenceValue(object, sessionImpl, fields, eloSequenceCache);
	}

	/**
	 * Verifica todos os campos marcados com {@link EloSequence} para realizar o
	 * merge entity na mesma.
	 */
	@SneakyThrows
	public static void attrNextValuesMergeEntity(final Object object, final SessionFactory sessionImpl,
			final EloSequenceCache eloSequenceCache) {
		final Map<Field, Object> fields = EloSequenceUtils.getAnnotatedMergeFields(object);
		attrSequenceValue(object, sessionImpl, fields, eloSequenceCache);
	}

	private static void attrSequenceValue(final Object object, final SessionFactory sessionImpl,
			final Map<Field, Object> fields, final EloSequenceCache eloSequenceCache) throws IllegalAccessException {
		// Hibernate proxies are skipped entirely, so none of their fields are assigned.
		if (!isProxy(object)) {
			final Set<Map.Entry<Field, Object>> fieldsSet = fields.entrySet();
			for (final Map.Entry<Field, Object> entry : fieldsSet) {
				final Field field = entry.getKey();
				// The map value is the object that owns the field; for an embedded id this is the
				// id instance, not the entity, and templates are evaluated against that owner.
				Object obj = entry.getValue();
				field.setAccessible(true);
				Object value = field.get(obj);
				// Only null fields receive a value, so a number already set by the caller is kept.
				if (value == null) {
					// Generators are cached by field and entity class, so their fixedSequences
					// memory persists across calls.
					final EloSequenceCache.CacheKey key = EloSequenceCache.CacheKey.create(field,
							JpaUtil.getClassFromEntity(object.getClass()));
					final EloSequenceGenerator eloGenerator = eloSequenceCache.getCache().getUnchecked(key);
					final SessionFactoryImplementor sessionFactoryImplementor = sessionImpl
							.unwrap(SessionFactoryImplementor.class);
					final Serializable sequenceValue = eloGenerator.generate(sessionFactoryImplementor, obj);
					LOG.trace("Gerando ID [{}] para o campo {}.{}", sequenceValue, object.getClass().getSimpleName(),
							field.getName());
					// String fields get the decimal text of the Long value; other field types
					// receive the Long itself.
					if (field.getType().equals(String.class)) {
						field.set(obj, String.valueOf(sequenceValue));
					} else {
						field.set(obj, sequenceValue);
					}
				}
			}
		}
	}

	private static boolean isProxy(final Object object) {
		return object instanceof HibernateProxy;
	}

	private String getSequenceName(final Object obj) {
		final String template = getSequenceTemplate(obj);
		// Hyphens are stripped from the evaluated name, so an evaluated seq-a-1 becomes seqa1.
		return StringUtils.remove(elParser.evaluate(template, obj), "-");
	}

	public static EloSequenceGenerator newInstance(final JdbcOperations jdbcOperations, final Field f,
			final Class<?> entityType, final SessionFactory sessionFactory, final DBNamingStrategy tableNamingStrategy,
			final ConfigurableBeanFactory beanFactory, String nomeSequence, List<KeyField> listaNomeColunas) {
		// The formatter and dialect come from the factory's JDBC environment. setupGeneratorBy
		// must follow the constructor because every name-building method reads the fields it
		// fills.
		SessionFactoryImplementor sfi = sessionFactory.unwrap(SessionFactoryImplementor.class);
		final JdbcEnvironment jdbcEnviroment = sfi.getServiceRegistry().getService(JdbcEnvironment.class);
		final EloSequenceGenerator eloSequenceGenerator = new EloSequenceGenerator(jdbcOperations, tableNamingStrategy,
				jdbcEnviroment.getQualifiedObjectNameFormatter(), HibernateUtils.getDialect(sfi));
		eloSequenceGenerator.setupGeneratorBy(f, entityType, sessionFactory, beanFactory, nomeSequence, listaNomeColunas);
		return eloSequenceGenerator;
	}

	public static EloSequenceGenerator newInstance(final JdbcTemplate jdbcTemplate, final Field f,
			final Class<?> entityType, final SessionFactory sessionFactory, final DBNamingStrategy tableNamingStrategy,
			final ConfigurableBeanFactory beanFactory) {
		// Annotation-driven form: no explicit sequence name, with key fields taken from the
		// annotation.
		return newInstance(jdbcTemplate, f, entityType, sessionFactory, tableNamingStrategy, beanFactory, null, null);
	}

	/**
	 * Força, se a sequence existir, a deleção da mesma, recriando-a com o valor
	 * inicial atualizado.
	 */
	public EloSequenceGenerator dropOnNextValue() {
		// Takes effect on the next ensureSequenceExists for each tenant and name; an existing
		// sequence is then dropped and recreated from the current maximum plus one.
		this.mustDropOnNextValue = true;
		return this;
	}

	public String getSchema() {
		return schema;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableSchema() {
		return tableSchema;
	}

}
