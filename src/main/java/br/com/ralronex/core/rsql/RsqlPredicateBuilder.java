/*
 * Builds predicates for the TRUNC and DIFF_TRUNC operators. The date part of the argument names a
 * calendar day, and the field is tested to fall inside that day for TRUNC, or outside it for any
 * other symbol. How the day is matched depends on the field's Java type: a half-open range for
 * date-time types, plain equality otherwise.
 */
package br.com.ralronex.core.rsql;

import com.github.tennaito.rsql.builder.BuilderTools;
import com.github.tennaito.rsql.jpa.PredicateBuilder;
import com.github.tennaito.rsql.jpa.PredicateBuilderStrategy;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.Node;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;

/**
 * Predicados dos operadores que o rsql-jpa não conhece: {@code =t=} (no dia do argumento) e {@code =dt=} (fora dele).
 */
public class RsqlPredicateBuilder implements PredicateBuilderStrategy {

    /**
     * Length of an ISO yyyy-MM-dd date; a longer argument, such as one with a time after the date,
     * is cut to its first ten characters.
     */
    private static final int DATE_LENGTH = 10;

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public <T> Predicate createPredicate(Node node, From root, Class<T> entity, EntityManager manager, BuilderTools tools) {
        ComparisonNode comparison = (ComparisonNode) node;
        RsqlSymbolEnum symbol = RsqlSymbolEnum.getBySymbol(comparison.getOperator().getSymbol());
        CriteriaBuilder builder = manager.getCriteriaBuilder();
        Path path = PredicateBuilder.findPropertyPath(comparison.getSelector(), root, manager, tools);
        String argument = comparison.getArguments().get(0);
        // LocalDate.parse throws DateTimeParseException when those characters are not an ISO local
        // date.
        LocalDate day = LocalDate.parse(argument.length() > DATE_LENGTH ? argument.substring(0, DATE_LENGTH) : argument);
        Predicate sameDay;
        if (LocalDateTime.class.equals(path.getJavaType())) {
            // Half-open range from the start of the day up to, but not including, the start of the
            // next day, so every instant of the day matches and the next midnight does not.
            sameDay = between(builder, path, day.atStartOfDay(), day.plusDays(1).atStartOfDay());
        } else if (Date.class.isAssignableFrom(path.getJavaType())) {
            // java.util.Date and its subclasses, such as java.sql.Timestamp, get the same range,
            // with the day bounds taken in the JVM's default time zone.
            sameDay = between(builder, path, toDate(day), toDate(day.plusDays(1)));
        } else {
            // Any other type, such as LocalDate, is compared for plain equality with the parsed
            // day.
            sameDay = builder.equal(path, day);
        }
        // Any symbol other than TRUNC negates the same-day test, giving the outside-the-day
        // meaning of DIFF_TRUNC.
        return RsqlSymbolEnum.TRUNC.equals(symbol) ? sameDay : builder.not(sameDay);
    }

    private static <Y extends Comparable<? super Y>> Predicate between(CriteriaBuilder builder, Expression<? extends Y> path,
            Y start, Y end) {
        return builder.and(builder.greaterThanOrEqualTo(path, start), builder.lessThan(path, end));
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
