/*
 * Static helper that tells whether a column belongs to a table's primary key, used by
 * DataBaseInformationAccess to decide whether the filter column must be added to generated SQL and
 * result maps.
 */
package br.com.ralronex.core.jpa.hibernate.information;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.tool.schema.extract.spi.TableInformation;

public final class DataBaseInformationUtils {

    private DataBaseInformationUtils() {
    }

    /**
     * Returns false when the table reports no primary key; otherwise each key column's Identifier
     * is compared with equals, so matching follows Identifier's own equality.
     */
    public static boolean hasColumnInPrimaryKey(TableInformation table,
                                                Identifier columnIdentifier) {
        List<Identifier> founds = new ArrayList<>();
        if (table.getPrimaryKey() == null) {
            return false;
        }
        table.getPrimaryKey()
                .getColumns()
                .forEach(col -> {
                    if (col.getColumnIdentifier()
                            .equals(columnIdentifier)) {
                        founds.add(columnIdentifier);
                    }
                });
        return !founds.isEmpty();
    }
}
