/*
 * Declares two extra single-argument RSQL comparison operators from the symbols of RsqlSymbolEnum
 * and exposes them as a set to register with a parser alongside the standard operators.
 */
package br.com.ralronex.core.rsql;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import java.util.HashSet;
import java.util.Set;

/**
 * Operadores do core além dos padrões do RSQL: {@code =t=} e {@code =dt=}.
 */
public final class RSQLCustomOperators {

    /**
     * The false flag marks the operator as taking one argument, not a list.
     */
    public static final ComparisonOperator TRUNC = new ComparisonOperator(RsqlSymbolEnum.TRUNC.getSymbol(), false);

    public static final ComparisonOperator DIFF_TRUNC = new ComparisonOperator(RsqlSymbolEnum.DIFF_TRUNC.getSymbol(), false);

    private RSQLCustomOperators() {
    }

    public static Set<ComparisonOperator> operators() {
        // A new set is built on each call, so a caller can add to it without changing the shared
        // constants.
        Set<ComparisonOperator> operators = new HashSet<>();
        operators.add(TRUNC);
        operators.add(DIFF_TRUNC);
        return operators;
    }
}
