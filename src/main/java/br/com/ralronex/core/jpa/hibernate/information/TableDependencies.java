/*
 * Holds the list of declared table dependencies read from XML rooted at dependencies with entries
 * under tabelas; getTableDependenciesFromFile turns each entry into a foreign key.
 */
package br.com.ralronex.core.jpa.hibernate.information;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JacksonXmlRootElement(localName = "dependencies")
public class TableDependencies {

    @JsonProperty("tabelas")
    private final List<TableDependency> dependencies = new ArrayList<>();
}
