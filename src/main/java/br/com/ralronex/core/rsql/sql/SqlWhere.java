/*
 * Holds one where-clause fragment with its named parameter values. withParam adds to the map and
 * returns the same object, and addLogical merges children by joining their fragments in
 * parentheses and copying all their parameters into a new instance.
 */
package br.com.ralronex.core.rsql.sql;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class SqlWhere {

    private final String where;
    private final Map<String, Object> params = new HashMap<>();

    public SqlWhere(String where) {
        this.where = where;
    }

    public static SqlWhere of(String where) {
        return new SqlWhere(where);
    }

    public static SqlWhere ofWithParams(String where, List<Map<String, Object>> params) {
        SqlWhere hqlWhere = new SqlWhere(where);
        // Maps are copied in list order, so a name repeated across children keeps the last value.
        params.forEach(hqlWhere::addAllParams);
        return hqlWhere;
    }

    public static SqlWhere addLogical(List<SqlWhere> andChildren, String operator) {
        // Children "a = (:a_1)" and "b = (:b_2)" with " and " give "(a = (:a_1) and b = (:b_2))"
        // holding both parameters.
        return ofWithParams(
                String.format("(%s)", andChildren.stream()
                        .map(SqlWhere::getWhere)
                        .collect(Collectors.joining(operator))),
                andChildren.stream().map(SqlWhere::getParams).collect(Collectors.toList()));
    }

    private void addAllParams(Map<String, Object> params) {
        this.params.putAll(params);
    }

    /**
     * Mutates this instance and returns it for chaining; an existing name is overwritten.
     */
    public SqlWhere withParam(String paramName, Object param) {
        this.params.put(paramName, param);
        return this;
    }

}
