/*
 * Builds a parameterized where-clause string with its bound values from an RSQL tree, for plain
 * SQL or HQL depending on isHql. AND and OR nodes wrap their children's fragments in parentheses
 * joined by " and " or " or ". Each comparison yields a fragment of the form "selector operator
 * (:param)", whose value is stored under a generated parameter name. The paramId counter lives in
 * the visitor, so names are unique within one instance and keep counting if the instance is
 * reused.
 */
package br.com.ralronex.core.rsql.sql;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.rsql.RsqlEloArgumentParser;
import br.com.ralronex.core.rsql.RsqlSymbolEnum;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
public class SqlRsqlVisitor implements RSQLVisitor<SqlWhere, Void> {

    private static final String ASTERISCO = "*";
    private static final String OPERATOR_AND = " and ";
    private static final String OPERATOR_OR = " or ";

    private boolean isHql;
    /**
     * Incremented before each use, so the first parameter of a visitor ends in _1.
     */
    private final AtomicInteger paramId = new AtomicInteger(0);
    private final RsqlEloArgumentParser rsqlEloArgumentParser;
    private final MetaModel metaModel;
    private final String rootAlias;

    @Override
    public SqlWhere visit(AndNode node, Void param) {
        return SqlWhere.addLogical(
                node.getChildren().stream()
                        .map(this::translateLogical)
                        .collect(Collectors.toList()),
                OPERATOR_AND
        );
    }

    private SqlWhere translateLogical(Node node) {
        return node.accept(this);
    }

    @SneakyThrows
    private SqlWhere translateComparison(ComparisonNode node) {
        MetaModel field = metaModel.byPath(node.getSelector());
        List<?> value = rsqlEloArgumentParser.parse(node.getArguments(), field.getClazz());
        // The operator text placed in the fragment is the enum's name for the RSQL symbol.
        String symbol = RsqlSymbolEnum.getNameBySymbol(node.getOperator().getSymbol());

        Object valueWhenNotIn = value.get(0);
        // For plain SQL each enum value is replaced by the result of its getValue method, found by
        // reflection; a missing method is rethrown through SneakyThrows. For HQL the enum
        // constants are bound as they are.
        if (field.getClazz().isEnum() && !isHql) {
            Method method = valueWhenNotIn.getClass().getMethod("getValue");
            List<Object> values = new ArrayList<>();
            for (Object enumValue : value) {
                values.add(method.invoke(enumValue));
            }
            value = values;
            valueWhenNotIn = value.get(0);
        }

        // The like rewrite applies only to the equal operator and only to the first value, so list
        // operators never get wildcards.
        if (symbol.equals(RsqlSymbolEnum.EQUAL.getName()) && valueWhenNotIn.getClass().equals(String.class)
                && (valueWhenNotIn.toString().startsWith(ASTERISCO) || valueWhenNotIn.toString().endsWith(ASTERISCO))) {
            // asterisco no início ou no fim vira curinga do like
            valueWhenNotIn = valueWhenNotIn.toString().replaceAll("^(\\*)", "\\%")
                    .replaceAll("[*]$", "\\%");
            symbol = "like";
        }

        // Dots become underscores, so the third comparison on "address.city" gets the name
        // "address_city_3".
        String paramName = String.format("%s_%d", node.getSelector().replace(".", "_"), paramId.addAndGet(1));

        // Strings are compared case-insensitively by lowering both sides: with rootAlias "p",
        // name=='Ana' as the first comparison gives "lower(p.name) ... (:name_1)" bound to "ana";
        // multi-value lists are lowered element by element.
        if (valueWhenNotIn.getClass().equals(String.class)) {
            if (value.size() > 1) {
                return SqlWhere.of(String.format("lower(%s) %s (:%s)", calculeAlias(node.getSelector()), symbol, paramName))
                        .withParam(paramName, value.stream().map(v -> v.toString().toLowerCase(Locale.getDefault())).collect(Collectors.toList()));
            }
            return SqlWhere.of(String.format("lower(%s) %s (:%s)", calculeAlias(node.getSelector()), symbol, paramName))
                    .withParam(paramName, valueWhenNotIn.toString().toLowerCase(Locale.getDefault()));
        }

        // More than one value binds the whole list, otherwise the single value, so the parentheses
        // around the parameter suit both forms.
        if (value.size() > 1) {
            return SqlWhere.of(String.format("%s %s (:%s)", calculeAlias(node.getSelector()), symbol, paramName))
                    .withParam(paramName, value);
        }
        return SqlWhere.of(String.format("%s %s (:%s)", calculeAlias(node.getSelector()), symbol, paramName))
                .withParam(paramName, valueWhenNotIn);
    }

    /**
     * Only selectors without a dot get the root alias: "name" becomes "p.name", while
     * "address.city" and any selector with an empty or null alias stay unchanged.
     */
    private String calculeAlias(String selector) {
        if (!StringUtils.isEmpty(rootAlias) && !selector.contains(".")) {
            return String.format("%s.%s", rootAlias, selector);
        }
        return selector;
    }

    @Override
    public SqlWhere visit(OrNode node, Void param) {
        return SqlWhere.addLogical(
                node.getChildren().stream()
                        .map(this::translateLogical)
                        .collect(Collectors.toList()),
                OPERATOR_OR
        );
    }

    @Override
    public SqlWhere visit(ComparisonNode node, Void param) {
        return translateComparison(node);
    }
}
