/*
 * Checks the tables mapped in a Hibernate persistence unit against the live database and collects
 * differences as violations. It reads the mapping metadata from HibernateMetadataProvider and
 * reads table details through DataBaseInformationAccess. It reports tables or columns that are not
 * found, columns whose type family differs, and character columns whose mapped length exceeds the
 * database size. The result is a set, so an empty set means no differences were found.
 */
package br.com.ralronex.core.jpa.hibernate.validator;

import br.com.ralronex.core.jpa.hibernate.information.DataBaseInformationAccess;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import javax.persistence.EntityManagerFactory;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.extract.spi.ColumnInformation;
import org.hibernate.tool.schema.extract.spi.TableInformation;
import org.hibernate.type.descriptor.sql.JdbcTypeFamilyInformation;
import org.springframework.stereotype.Component;

/**
 * Compara as tabelas e colunas mapeadas com as do banco.
 */
@Component
public class HibernateValidator {

    private final DataBaseInformationAccess dataBaseInformationAccess;

    public HibernateValidator(DataBaseInformationAccess dataBaseInformationAccess) {
        this.dataBaseInformationAccess = dataBaseInformationAccess;
    }

    public Set<HibernateValidatorViolation> validate(EntityManagerFactory emf) {
        // Depends on HibernateMetadataProvider having recorded this factory; if it hasn't,
        // metadata is null and the loop below throws.
        MetadataImplementor metadata = HibernateMetadataProvider.getMetadata(emf.unwrap(SessionFactoryImplementor.class));
        Set<HibernateValidatorViolation> violations = new HashSet<>();
        for (Namespace namespace : metadata.getDatabase().getNamespaces()) {
            for (Table table : namespace.getTables()) {
                // Non-physical tables, such as mappings over subselects, have no database table to
                // compare and are skipped.
                if (table.isPhysicalTable()) {
                    validateTable(emf, metadata, table, violations);
                }
            }
        }
        return violations;
    }

    private void validateTable(EntityManagerFactory emf, MetadataImplementor metadata, Table table,
            Set<HibernateValidatorViolation> violations) {
        // A null result means the table doesn't exist in the database; its columns are then not
        // checked.
        TableInformation tableInformation = dataBaseInformationAccess.getTableInformation(table.getQualifiedTableName(), emf);
        if (Objects.isNull(tableInformation)) {
            violations.add(newViolation(table, HibernateValidatorViolationType.NOT_FOUND));
            return;
        }
        Iterator<Column> columns = table.getColumnIterator();
        while (columns.hasNext()) {
            Column column = columns.next();
            // Looked up by the quoted name, so case-sensitive quoted columns are matched as
            // quoted.
            ColumnInformation columnInformation = tableInformation.getColumn(Identifier.toIdentifier(column.getQuotedName()));
            if (Objects.isNull(columnInformation)) {
                violations.add(newViolation(table, HibernateValidatorViolationType.NOT_FOUND).withColumn(column.getName()));
                continue;
            }
            // Families are compared instead of exact type codes, so two codes from the same
            // family, such as CHAR and VARCHAR, count as a match.
            JdbcTypeFamilyInformation.Family modelType = family(column.getSqlTypeCode(metadata));
            JdbcTypeFamilyInformation.Family databaseType = family(columnInformation.getTypeCode());
            if (!Objects.equals(modelType, databaseType)) {
                violations.add(newViolation(table, HibernateValidatorViolationType.MISMATCH_TYPE).withColumn(column.getName())
                        .withModelType(modelType).withDatabaseType(databaseType));
            } else if (JdbcTypeFamilyInformation.Family.CHARACTER.equals(modelType)
                    && column.getLength() > columnInformation.getColumnSize()) {
                violations.add(newViolation(table, HibernateValidatorViolationType.MISMATCH_SIZE).withColumn(column.getName())
                        .withModelType(modelType).withDatabaseType(databaseType)
                        .withModelSize(column.getLength()).withDatabaseSize(columnInformation.getColumnSize()));
            }
        }
    }

    private static JdbcTypeFamilyInformation.Family family(int typeCode) {
        return JdbcTypeFamilyInformation.INSTANCE.locateJdbcTypeFamilyByTypeCode(typeCode);
    }

    /**
     * Every violation starts with the table's qualified name and a type; the callers then add the
     * column details.
     */
    private static HibernateValidatorViolation newViolation(Table table, HibernateValidatorViolationType type) {
        return new HibernateValidatorViolation().withQualifiedTableName(table.getQualifiedTableName()).withType(type);
    }
}
