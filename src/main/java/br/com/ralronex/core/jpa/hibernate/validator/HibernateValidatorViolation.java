/*
 * Holds one schema-validation finding. It records the table and optional schema, the kind of
 * violation, and for column findings the model and database type families and sizes. The
 * package-private with-setters each assign one field and return the same instance, so callers can
 * chain them; withQualifiedTableName is the public one. Lombok generates getters, toString and
 * field-based equals/hashCode, so two findings with identical fields collapse into one entry in a
 * Set.
 */
package br.com.ralronex.core.jpa.hibernate.validator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.hibernate.boot.model.relational.QualifiedTableName;
import org.hibernate.type.descriptor.sql.JdbcTypeFamilyInformation;

@Getter
@ToString
@EqualsAndHashCode
public class HibernateValidatorViolation {

    private String table;
    private String schema;
    private HibernateValidatorViolationType type;
    private String column;
    private JdbcTypeFamilyInformation.Family modelType;
    private JdbcTypeFamilyInformation.Family databaseType;
    /**
     * The sizes are boxed so a finding that never had a size set keeps null, while the int setters
     * box their argument.
     */
    private Integer modelSize;
    private Integer databaseSize;

    HibernateValidatorViolation withTable(String table) {
        this.table = table;
        return this;
    }

    HibernateValidatorViolation withSchema(String schema) {
        this.schema = schema;
        return this;
    }

    HibernateValidatorViolation withType(HibernateValidatorViolationType type) {
        this.type = type;
        return this;
    }

    HibernateValidatorViolation withColumn(String column) {
        this.column = column;
        return this;
    }

    HibernateValidatorViolation withDatabaseType(JdbcTypeFamilyInformation.Family databaseType) {
        this.databaseType = databaseType;
        return this;
    }
    
    HibernateValidatorViolation withModelType(JdbcTypeFamilyInformation.Family modelType) {
        this.modelType = modelType;
        return this;
    }

    HibernateValidatorViolation withDatabaseSize(int databaseSize) {
        this.databaseSize = databaseSize;
        return this;
    }

    HibernateValidatorViolation withModelSize(int modelSize) {
        this.modelSize = modelSize;
        return this;
    }

    public HibernateValidatorViolation withQualifiedTableName(QualifiedTableName qualifiedTableName) {
        this.table = qualifiedTableName.getTableName().getText();
        // A qualified name may have no schema part; then schema keeps its previous value, null
        // unless withSchema ran first.
        if (qualifiedTableName.getSchemaName() != null) {
            this.schema = qualifiedTableName.getSchemaName().getText();
        }
        return this;
    }
}
