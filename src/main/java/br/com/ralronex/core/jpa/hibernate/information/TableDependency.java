package br.com.ralronex.core.jpa.hibernate.information;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Uma coluna de outra tabela que depende de uma tabela.
 */
@Data
@NoArgsConstructor
public class TableDependency {

    private String schema;

    private String tableName;

    private String columnName;
}
