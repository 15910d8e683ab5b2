/*
 * Reads live database schema metadata through Hibernate's schema tooling and plain JDBC, and
 * answers questions about tables: which table an entity maps to, which tables reference a given
 * table, and which primary key values match given column values. The JPA factory is unwrapped to
 * Hibernate's SessionFactoryImpl to reach its service registry. A schema management tool and a
 * DatabaseInformation snapshot are built from that registry on first use and kept in a field, and
 * the list of every JDBC table is cached the same way. Dependencies come either from real foreign
 * keys, found by scanning the tables of one schema, or from a TableDependencies description whose
 * foreign keys are written into Hibernate's table objects by reflection. Primary keys feed a
 * generated native SELECT, with a reflective JDBC fallback when Hibernate's own key loading throws
 * IndexOutOfBoundsException.
 */
package br.com.ralronex.core.jpa.hibernate.information;

import br.com.ralronex.core.jpa.hibernate.validator.HibernateMetadataProvider;
import br.com.ralronex.core.utils.ObjectUtils;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import lombok.SneakyThrows;
import lombok.extern.java.Log;

import org.apache.commons.lang.StringUtils;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.model.relational.QualifiedTableName;
import org.hibernate.boot.model.relational.SqlStringGenerationContext;
import org.hibernate.boot.model.relational.internal.SqlStringGenerationContextImpl;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.engine.config.spi.ConfigurationService;
import org.hibernate.engine.jdbc.connections.spi.JdbcConnectionAccess;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.hibernate.engine.jdbc.spi.JdbcServices;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.mapping.Table;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.resource.transaction.spi.DdlTransactionIsolator;
import org.hibernate.service.spi.ServiceRegistryImplementor;
import org.hibernate.tool.schema.extract.internal.AbstractInformationExtractorImpl;
import org.hibernate.tool.schema.extract.internal.ForeignKeyInformationImpl;
import org.hibernate.tool.schema.extract.internal.PrimaryKeyInformationImpl;
import org.hibernate.tool.schema.extract.internal.TableInformationImpl;
import org.hibernate.tool.schema.extract.spi.ColumnInformation;
import org.hibernate.tool.schema.extract.spi.DatabaseInformation;
import org.hibernate.tool.schema.extract.spi.ExtractionContext;
import org.hibernate.tool.schema.extract.spi.ForeignKeyInformation;
import org.hibernate.tool.schema.extract.spi.PrimaryKeyInformation;
import org.hibernate.tool.schema.extract.spi.TableInformation;
import org.hibernate.tool.schema.internal.ExceptionHandlerHaltImpl;
import org.hibernate.tool.schema.internal.Helper;
import org.hibernate.tool.schema.internal.HibernateSchemaManagementTool;
import org.hibernate.tool.schema.internal.exec.JdbcContext;
import org.hibernate.tool.schema.spi.ExecutionOptions;
import org.hibernate.tool.schema.spi.SchemaManagementException;
import org.hibernate.tool.schema.spi.SchemaManagementToolCoordinator;
import org.springframework.stereotype.Component;

/**
 * Both caches below live as long as this bean, and nothing in this class resets them, so they
 * reflect the schema as first read.
 */
@Log
@Component
public class DataBaseInformationAccess {

    /**
     * Filled once by getAllTables with every JDBC table of type TABLE across all catalogs and
     * schemas; getAllTables returns this list itself, so callers share it.
     */
    private final List<QualifiedTableName> allTables = new ArrayList<>();

    /**
     * Built from whichever factory is passed first; later calls get this same object even when
     * they pass another factory.
     */
    private DatabaseInformation databaseInformation;

    /**
     * Caps the values per IN list in createPrimaryKeySql; for example, 2500 values give three IN
     * clauses of 1000, 1000 and 500, joined by OR.
     */
    private static final int MAX_IN_PARAMS = 1000;

    private JdbcServices getJdbcServices(EntityManagerFactory emf) {
        return getServiceRegistry(emf).getService(JdbcServices.class);
    }

    private ServiceRegistryImplementor getServiceRegistry(EntityManagerFactory emf) {
        // JPA unwrap throws PersistenceException when the provider cannot supply Hibernate's
        // SessionFactoryImpl, so every public method here needs a Hibernate-backed factory.
        SessionFactoryImpl sessionFactory = emf.unwrap(SessionFactoryImpl.class);
        return sessionFactory.getServiceRegistry();
    }

    public DatabaseInformation getDatabaseInformation(EntityManagerFactory emf) {
        if (databaseInformation == null) {
            SessionFactoryImpl sessionFactory = emf.unwrap(SessionFactoryImpl.class);
            HibernateSchemaManagementTool tool = getTool(emf);
            // The JDBC context is resolved from the full settings map copied by getOptions, so it
            // uses the same connection settings as the running factory.
            final JdbcContext jdbcContext = tool.resolveJdbcContext(getOptions(emf).getConfigurationValues());
            DdlTransactionIsolator ddlTransactionIsolator = tool.getDdlTransactionIsolator(jdbcContext);

            // Combines the JDBC environment, the mapped Database from the boot metadata and the
            // settings, which carry default catalog and schema, so names are rendered the way
            // Hibernate renders them.
            final SqlStringGenerationContext sqlStringGenerationContext =
                    SqlStringGenerationContextImpl.fromConfigurationMap(
                            tool.getServiceRegistry().getService(JdbcEnvironment.class),
                            HibernateMetadataProvider.getMetadata(sessionFactory).getDatabase(),
                            getOptions(emf).getConfigurationValues()
                    );

            databaseInformation = Helper.buildDatabaseInformation(
                    tool.getServiceRegistry(),
                    ddlTransactionIsolator,
                    sqlStringGenerationContext,
                    tool
            );
        }
        return databaseInformation;
    }

    /**
     * Copies every configuration setting into a fresh map and builds execution options with the
     * halting exception handler, so a failing schema command ends with an exception.
     */
    public ExecutionOptions getOptions(EntityManagerFactory emf) {
        Map<String, String> config = new HashMap<>();
        config.putAll(getServiceRegistry(emf).getService(ConfigurationService.class).getSettings());
        return SchemaManagementToolCoordinator.buildExecutionOptions(config, ExceptionHandlerHaltImpl.INSTANCE);
    }

    /**
     * Delegates with no schema override, so only the schema of the referenced table itself is
     * searched.
     */
    @SneakyThrows
    public List<TableInformation> getTableDependencies(QualifiedTableName table, EntityManagerFactory emf) {
        return getTableDependencies(table, emf, null);
    }

    /**
     * Collects each table in the chosen schema that has a foreign key column referencing the given
     * table. Results keep the order of getAllTables and hold no duplicates, and a table that
     * references itself is included. Throws SchemaManagementException when the given table cannot
     * be found.
     */
    @SneakyThrows
    public List<TableInformation> getTableDependencies(QualifiedTableName table, EntityManagerFactory emf, String schemaNameAlternative) {
        TableInformation tableInformation = getTableInformation(table, emf);

        if (tableInformation == null) {
            throw new SchemaManagementException(String.format("Not found table [%s]", table));
        }
        List<TableInformation> tablesLinked = new ArrayList<>();
        List<QualifiedTableName> allTables = getAllTables(emf);

        DatabaseInformation databaseInformation = getDatabaseInformation(emf);

        // An explicit schema wins; otherwise the referenced table's schema identifier is used as
        // text, and that text is null when the table has no schema.
        String schemaName = Optional.ofNullable(schemaNameAlternative)
                .orElse(Objects.toString(tableInformation.getName().getSchemaName(), null));

        allTables.forEach(tableToTest -> {
            // StringUtils.equalsIgnoreCase treats two nulls as equal, so with no schema only
            // tables whose schema is also missing are tested.
            if (StringUtils.equalsIgnoreCase(schemaName, Objects.toString(tableToTest.getSchemaName(), null))) {
                log.info("testing dependency with table " +
                        tableToTest.getSchemaName() + "."
                        + tableToTest.getTableName().render()
                );
                // getTableInformation can yield null for a listed table, and linkIfHasForeignKey
                // then skips it.
                linkIfHasForeignKey(databaseInformation.getTableInformation(tableToTest), tableInformation, tablesLinked);
            }
        });

        return tablesLinked;
    }

    /**
     * Adds tableToTest when any of its foreign key columns points at a column of table, comparing
     * rendered table names ignoring case. The contains check stops a table with several such keys,
     * or a multi-column key, from being added more than once.
     */
    private void linkIfHasForeignKey(TableInformation tableToTest, TableInformation table, List<TableInformation> tablesLinked) {
        if (tableToTest != null) {
            Iterable<ForeignKeyInformation> foreignKeys = tableToTest.getForeignKeys();
            for (ForeignKeyInformation foreignKeyInformation : foreignKeys) {
                Iterable<ForeignKeyInformation.ColumnReferenceMapping> foreignKeysColumns = foreignKeyInformation.getColumnReferenceMappings();
                for (ForeignKeyInformation.ColumnReferenceMapping columnReferenceMapping : foreignKeysColumns) {
                    if (columnReferenceMapping.getReferencedColumnMetadata()
                            .getContainingTableInformation()
                            .getName()
                            .render()
                            .equalsIgnoreCase(table.getName().render()) && !tablesLinked.contains(tableToTest)) {
                        log.info("linking  with table " + tableToTest.getName().render());
                        tablesLinked.add(tableToTest);
                    }
                }
            }
        }
    }


    /**
     * Synchronized, so concurrent first calls fill the list only once. When the database has no
     * tables the list stays empty, and every call repeats the metadata query.
     */
    @SneakyThrows
    public synchronized List<QualifiedTableName> getAllTables(EntityManagerFactory emf) {
        if (allTables.isEmpty()) {
            JdbcServices jdbcServices = getJdbcServices(emf);
            JdbcConnectionAccess connectionAccess = jdbcServices.getBootstrapJdbcConnectionAccess();
            // Uses Hibernate's bootstrap connection access instead of a session, and the finally
            // block hands the connection back even when reading metadata throws.
            Connection conn = connectionAccess.obtainConnection();
            try {
                // Null catalog and schema plus the "%" pattern match every table the connection
                // can see; only the TABLE type is requested, so views are left out.
                String[] types = new String[]{"TABLE"};
                try (ResultSet allTablesResultSet = conn.getMetaData().getTables(null, null, "%", types)) {
                    while (allTablesResultSet.next()) {
                        // Parts are built unquoted, so names compare the same way as names given
                        // by callers through qualifiedTableNameOf.
                        allTables.add(qualifiedTableNameOf(
                                allTablesResultSet.getString("TABLE_CAT"),
                                false,
                                allTablesResultSet.getString("TABLE_SCHEM"),
                                false,
                                allTablesResultSet.getString("TABLE_NAME"),
                                false
                        ));
                        log.info("adding to all tables " + allTablesResultSet.getString("TABLE_SCHEM")
                                + " " + allTablesResultSet.getString("TABLE_NAME"));
                    }
                }
            } finally {
                connectionAccess.releaseConnection(conn);
                conn.close();
            }
        }
        return allTables;
    }

    /**
     * Identifier.toIdentifier yields null for null or empty text, so a missing catalog or schema
     * becomes a null part of the name.
     */
    public static QualifiedTableName qualifiedTableNameOf(
            String catalog,
            boolean isCatalogQuoted,
            String schema,
            boolean isSchemaQuoted,
            String table,
            boolean isTableQuoted) {
        return new QualifiedTableName(
                new Namespace.Name(
                        Identifier.toIdentifier(catalog, isCatalogQuoted),
                        Identifier.toIdentifier(schema, isSchemaQuoted)
                ),
                Identifier.toIdentifier(table, isTableQuoted)
        );
    }

    /**
     * Shorthand with no catalog and nothing quoted, as used for names read from a dependency file.
     */
    public static QualifiedTableName qualifiedTableNameOf(String schema, String table) {
        return qualifiedTableNameOf(null, false, schema, false, table, false);
    }

    /**
     * Keeps the last two dot-separated parts of the rendered name and drops any catalog:
     * "cat.sales.orders" becomes schema "sales" and table "orders", while "sales.orders" is
     * rebuilt unquoted. A name without a dot is returned unchanged.
     */
    public static QualifiedTableName extractQualifiedTableName(QualifiedTableName table) {
        if (table.render().contains(".")) {
            String[] nameAndSchema = table.render().split("\\.");
            return qualifiedTableNameOf(nameAndSchema[nameAndSchema.length - 2], nameAndSchema[nameAndSchema.length - 1]);
        }
        return table;
    }

    /**
     * Goes through the cached snapshot and strips the catalog first; the result is null when the
     * table is not found, which getTableDependencies checks.
     */
    public TableInformation getTableInformation(QualifiedTableName table, EntityManagerFactory emf) {
        DatabaseInformation databaseInformation = getDatabaseInformation(emf);
        return internalGetTableInformation(table, databaseInformation);
    }

    private TableInformation internalGetTableInformation(QualifiedTableName table, DatabaseInformation databaseInformation) {
        return databaseInformation.getTableInformation(extractQualifiedTableName(table));
    }

    /**
     * Searches every namespace of the boot metadata for the table whose rendered qualified name
     * equals the persister's root table name, ignoring case, so subclasses resolve to their root
     * table. Throws IllegalStateException when the class is not a mapped entity, since
     * getClassMetadata then returns null, or when no table name matches.
     */
    public QualifiedTableName getQualifiedTableName(Class<?> clazz, EntityManagerFactory emf) {
        SessionFactoryImpl sessionFactory = emf.unwrap(SessionFactoryImpl.class);
        ClassMetadata classMetaData = sessionFactory.getClassMetadata(clazz);
        if (classMetaData != null) {
            AbstractEntityPersister persister = (AbstractEntityPersister) sessionFactory
                    .getMetamodel()
                    .entityPersister(classMetaData.getEntityName());
            MetadataImplementor metadata = HibernateMetadataProvider.getMetadata(sessionFactory);
            for (Namespace namespace : metadata.getDatabase().getNamespaces()) {
                for (Table table : namespace.getTables()) {
                    // getRootTableName can carry a schema prefix, such as "sales.orders", which is
                    // matched against the same rendered form of each mapped table.
                    if (table.getQualifiedTableName().render().equalsIgnoreCase(persister.getRootTableName())) {
                        return table.getQualifiedTableName();
                    }
                }
            }
        }
        throw new IllegalStateException(String.format("Not found table for class %s using hibernate.", clazz.getSimpleName()));
    }

    public TableInformation getTableInformation(Class<?> clazz, EntityManagerFactory emf) {
        return getTableInformation(getQualifiedTableName(clazz, emf), emf);
    }

    /**
     * A new tool is built on each call and wired to the factory's services; getDatabaseInformation
     * uses one only while filling its cache.
     */
    public HibernateSchemaManagementTool getTool(EntityManagerFactory emf) {
        HibernateSchemaManagementTool tool = new HibernateSchemaManagementTool();
        tool.injectServices(getServiceRegistry(emf));
        return tool;
    }


    /**
     * Each dependency names a schema, table and column. If both the table and the column exist,
     * the table's foreign keys are replaced by one that targets tableReferenced's primary key, and
     * the table is added to the result in file order. Entries whose table or column is missing are
     * skipped without error.
     */
    public List<TableInformation> getTableDependenciesFromFile(EntityManagerFactory emf, TableDependencies tableDependencies, TableInformation tableReferenced) {
        List<TableInformation> tableInformationList = new ArrayList<>();
        DatabaseInformation databaseInformation = getDatabaseInformation(emf);
        for (TableDependency tableDependency : tableDependencies.getDependencies()) {
            QualifiedTableName qualifiedTableName = qualifiedTableNameOf(tableDependency.getSchema(), tableDependency.getTableName());
            // The column name is turned into an unquoted identifier, so it must match the column
            // as the snapshot renders it.
            Identifier columnName = Identifier.toIdentifier(tableDependency.getColumnName());
            log.info("Trying to get tableinfo File using " + qualifiedTableName.getSchemaName().render() + "." + qualifiedTableName.getTableName().render());
            TableInformation tableInformationChild = internalGetTableInformation(qualifiedTableName, databaseInformation);
            if (tableAndColumnFound(tableInformationChild, columnName)) {
                createForeignKey(tableInformationChild, columnName, tableReferenced);
                tableInformationList.add(tableInformationChild);
            }
        }
        return tableInformationList;
    }

    // Replaces the table's foreign keys with a single one pointing to the referenced table's primary key
    @SneakyThrows
    private void createForeignKey(TableInformation tableInformation, Identifier identifier, TableInformation tableReferenced) {
        // Writes the private foreignKeys field directly, which works only when the object is
        // Hibernate's TableInformationImpl.
        Field foreignKeys = TableInformationImpl.class.getDeclaredField("foreignKeys");
        foreignKeys.setAccessible(true);
        // The column identifier also serves as the key name, and it is the single entry of the new
        // map that replaces any keys already read.
        ForeignKeyInformationImpl impl = new ForeignKeyInformationImpl(identifier, createColumnReference(tableInformation, identifier, tableReferenced));
        Map<Identifier, ForeignKeyInformation> foreigKeyValues = new HashMap<>();
        foreigKeyValues.put(identifier, impl);
        foreignKeys.set(tableInformation, foreigKeyValues);
    }

    /**
     * Pairs the child column with the first referenced primary key column returned by iteration,
     * so a composite key is linked by its first column only. Throws IllegalStateException when the
     * referenced table reports no primary key.
     */
    private List<ForeignKeyInformation.ColumnReferenceMapping> createColumnReference(TableInformation tableInformation, Identifier columnIdentifier, TableInformation tableReferenced) {
        if (tableReferenced.getPrimaryKey() == null) {
            throw new IllegalStateException(String.format("Table %s without primary key", tableReferenced.getName().render()));
        }
        ForeignKeyInformation.ColumnReferenceMapping columnReferenceMapping =
                new ForeignKeyInformationImpl.ColumnReferenceMappingImpl(tableInformation.getColumn(columnIdentifier),
                        tableReferenced.getPrimaryKey().getColumns().iterator().next());
        return Arrays.asList(columnReferenceMapping);
    }


    /**
     * True only when the table was found and it has the named column.
     */
    private boolean tableAndColumnFound(TableInformation tableInformationChild, Identifier columnIdentifier) {
        return Objects.nonNull(tableInformationChild) && Objects.nonNull(tableInformationChild.getColumn(columnIdentifier));
    }


    /**
     * Returns the primary key and throws IllegalStateException when Hibernate reports none. When
     * Hibernate's own loading throws IndexOutOfBoundsException, the key is read again straight
     * from JDBC metadata instead.
     */
    @SneakyThrows
    public PrimaryKeyInformation safeGetPrimaryKey(TableInformation table) {
        try {
            PrimaryKeyInformation primaryKey = table.getPrimaryKey();
            if (primaryKey == null) {
                throw new IllegalStateException(String.format("Table %s without primary key", table.getName().render()));
            }
            return primaryKey;
        } catch (IndexOutOfBoundsException e) {
            // Loads the primary key directly from the JDBC metadata and stores it in the table information
            Field extractor = TableInformationImpl.class.getDeclaredField("extractor");
            extractor.setAccessible(true);

            Field wasPrimaryKeyLoaded = TableInformationImpl.class.getDeclaredField("wasPrimaryKeyLoaded");
            wasPrimaryKeyLoaded.setAccessible(true);

            Field primaryKey = TableInformationImpl.class.getDeclaredField("primaryKey");
            primaryKey.setAccessible(true);

            // The extraction context is reached through two private fields, first the table's
            // extractor and then that extractor's context, to get the JDBC metadata and identifier
            // helper needed by getPrimaryKey.
            AbstractInformationExtractorImpl informationExtractor = (AbstractInformationExtractorImpl) extractor.get(table);

            Field extractorContext = AbstractInformationExtractorImpl.class.getDeclaredField("extractionContext");
            extractorContext.setAccessible(true);
            ExtractionContext extractorContextValue = (ExtractionContext) extractorContext.get(informationExtractor);
            primaryKey.set(table, getPrimaryKey(table, extractorContextValue));
            // Marks the key stored in the line above as loaded before it is read back through the
            // public getter.
            wasPrimaryKeyLoaded.set(table, true);
            // In this path a table without a key gets an empty key object from getPrimaryKey
            // instead of the IllegalStateException of the normal path.
            return table.getPrimaryKey();
        }
    }

    /**
     * Returns one map per result row, from each primary key column name (upper-cased in the
     * default locale) to its formatted value. When the filter column is not part of the key, the
     * map also holds that column under columnName as given. The SQL is built before any row is
     * read, so safeGetPrimaryKey has already run before getPrimaryKey is called inside the loop.
     */
    public List<Map<String, String>> getPrimaryKeysValuesWhere(EntityManager em, TableInformation table, String columnName, List<String> columnValues) {
        List<Map<String, String>> keyValues = new ArrayList<>();
        em.createNativeQuery(createPrimaryKeySql(table, columnName, columnValues))
                .getResultList()
                .forEach(record -> {
                    Map<String, String> primaryKeyValues = new HashMap<>();
                    table.getPrimaryKey().getColumns().forEach(pk -> {
                        Object value = record;
                        // A query selecting a single column returns each row as a bare value, not
                        // an array, so the whole record is used.
                        if (record instanceof Object[]) {
                            // The map size so far is the index of the next column; for key (ID,
                            // SEQ) and filter column CODE, the row [7, 2, "A"] gives ID "7", SEQ
                            // "2" and then CODE "A".
                            value = ((Object[]) record)[primaryKeyValues.size()];
                        }
                        primaryKeyValues.put(pk.getColumnIdentifier().render().toUpperCase(Locale.getDefault()),
                                ObjectUtils.formatToString(value));
                    });
                    if (!DataBaseInformationUtils.hasColumnInPrimaryKey(table, Identifier.toIdentifier(columnName))) {
                        // Only reached when the filter column was added to the select list, so the
                        // row has at least two values and is an array.
                        primaryKeyValues.put(columnName,
                                ObjectUtils.formatToString(((Object[]) record)[primaryKeyValues.size()]));
                    }
                    keyValues.add(primaryKeyValues);
                });
        return keyValues;

    }

    /**
     * Builds "SELECT key columns [,filter column] FROM table WHERE column IN (...) or ...". For
     * key ID, column CODE and values [1, 2], the result is "SELECT ID,CODE FROM sales.orders WHERE
     * CODE IN (1,2)". Values are inserted as given, so text values must already carry their SQL
     * quotes. An empty value list gives no IN clause, leaving nothing after WHERE.
     */
    public String createPrimaryKeySql(TableInformation table, String columnName, List<String> columnValues) {
        StringBuilder sql = new StringBuilder();

        safeGetPrimaryKey(table).getColumns().forEach(pk -> {
            if (sql.length() > 0) {
                sql.append(',');
            }
            sql.append(pk.getColumnIdentifier().render());
        });
        // The filter column is appended only when it is not a key column, which matches the extra
        // value getPrimaryKeysValuesWhere reads after the key values.
        if (!DataBaseInformationUtils.hasColumnInPrimaryKey(table, Identifier.toIdentifier(columnName))) {
            sql.append(',');
            sql.append(columnName);
        }

        StringBuilder sqlWhereIn = new StringBuilder();
        Lists.partition(columnValues, MAX_IN_PARAMS)
                .forEach(listValues -> {
                    if (sqlWhereIn.length() > 0) {
                        sqlWhereIn.append(" or ");
                    }
                    sqlWhereIn.append(String.format("%s IN (%s)",
                            columnName,
                            StringUtils.join(listValues, ',')
                    ));
                });
        // SELECT is prepended only after the column list is built, because the comma check above
        // relies on the builder starting empty.
        sql.insert(0, "SELECT ");
        sql.append(" FROM ");
        sql.append(table.getName().render());
        sql.append(" WHERE ");
        sql.append(sqlWhereIn.toString());
        return sql.toString();
    }

    @SneakyThrows
    private PrimaryKeyInformation getPrimaryKey(TableInformation tableInformation, ExtractionContext extractionContext) {
        ResultSet resultSet = extractionContext.getJdbcDatabaseMetaData().getPrimaryKeys(
                extractionContext.getJdbcEnvironment().getIdentifierHelper().toMetaDataCatalogName(tableInformation.getName().getCatalogName()),
                extractionContext.getJdbcEnvironment().getIdentifierHelper().toMetaDataSchemaName(tableInformation.getName().getSchemaName()),
                extractionContext.getJdbcEnvironment().getIdentifierHelper().toMetaDataObjectName(tableInformation.getName().getTableName())
        );
        try {
            List<ColumnInformation> pkColumns = new ArrayList<>();
            Identifier pkIdentifier = null;
            while (resultSet.next()) {
                String currentPkName = resultSet.getString("PK_NAME");
                pkIdentifier = extractionContext.getJdbcEnvironment().getIdentifierHelper().toIdentifier(currentPkName);
                String columnName = resultSet.getString("COLUMN_NAME");
                Identifier columnIdentifier = extractionContext.getJdbcEnvironment().getIdentifierHelper().toIdentifier(columnName);
                final ColumnInformation column = tableInformation.getColumn(columnIdentifier);
                pkColumns.add(column);
            }
            return new PrimaryKeyInformationImpl(pkIdentifier, pkColumns);

        } finally {
            resultSet.close();
        }
    }


}
