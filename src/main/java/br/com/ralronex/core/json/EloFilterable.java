package br.com.ralronex.core.json;

import com.fasterxml.jackson.annotation.JsonFilter;

/**
 * Indica que um objeto pode ser filtrado ao ser serializado para JSON.
 */
@JsonFilter("FILTER-FIELDS")
public interface EloFilterable {

}
