/*
 * Pairs a test of whether an attribute, operator and argument string are handled with a builder
 * that creates the JPA Predicate for them.
 */
package br.com.ralronex.core.rsql.predicates;

import com.github.tennaito.rsql.parser.ast.ComparisonOperatorProxy;

import javax.persistence.EntityManager;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;

public interface ComparisonPredicateComposite<T> {

    boolean accept(Expression<T> attribute, ComparisonOperatorProxy comparison, String arguments);

    Predicate create(Expression<T> attribute, String arguments, EntityManager entityManager);
}
