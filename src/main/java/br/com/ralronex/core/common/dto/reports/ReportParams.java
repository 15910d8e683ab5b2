/*
 * Gathers what a report needs. The main dataset is fixed at construction, while named parameters
 * and named sub-datasets are added later through chainable calls.
 */
package br.com.ralronex.core.common.dto.reports;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.ToString;

@ToString
public class ReportParams<T> {

    private final Map<String, Object> params = new HashMap<>();
    private final List<T> dataset;
    private final Map<String, List<?>> subDataSets = new HashMap<>();

    public ReportParams(List<T> dataset) {
        this.dataset = dataset;
    }

    public List<T> getDataset() {
        return dataset;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, List<?>> getSubDataSets() {
        return subDataSets;
    }

    /**
     * Parameters go into a HashMap, so a repeated key replaces the earlier value, and null keys or
     * values are accepted.
     */
    public ReportParams<T> withParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sub-datasets follow the same rule: the last list stored under a key wins.
     */
    public ReportParams<T> withSubDataSet(String key, List<?> subDataSet) {
        subDataSets.put(key, subDataSet);
        return this;
    }
}
