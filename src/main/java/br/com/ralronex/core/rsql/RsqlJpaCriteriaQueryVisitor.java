/*
 * Extends the library's criteria-query visitor so that predicates come from
 * RsqlJpaPredicateVisitor, bound to the class of the sample instance given at construction.
 */
package br.com.ralronex.core.rsql;

import com.github.tennaito.rsql.jpa.JpaCriteriaQueryVisitor;
import com.github.tennaito.rsql.jpa.JpaPredicateVisitor;

public class RsqlJpaCriteriaQueryVisitor<T> extends JpaCriteriaQueryVisitor<T> {
    private final RsqlJpaPredicateVisitor<T> predicateVisitor = RsqlJpaPredicateVisitor.create();

    public RsqlJpaCriteriaQueryVisitor(T t) {
        super(t);
        this.predicateVisitor.setEntityClass(t.getClass());
    }

    @Override
    protected JpaPredicateVisitor<T> getPredicateVisitor() {
        // The builder tools are copied on every call, so a parser or predicate builder set after
        // construction still reaches the predicate visitor.
        predicateVisitor.setBuilderTools(builderTools);
        return predicateVisitor;
    }
}
