/*
 * Turns an RSQL tree into JPA Criteria predicates. The rsql-jpa base class handles every node
 * except == comparisons on String fields marked RsqlUseUnaccent, which become accent- and
 * case-insensitive equality or LIKE through the database function unaccent. And and or nodes are
 * rebuilt here so that each child is dispatched back to this visitor, and the override applies at
 * every depth. defineRoot must run before visiting, since the root it stores resolves property
 * paths in the unaccent branch.
 */
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.rsql.annotations.RsqlUseUnaccent;
import com.github.tennaito.rsql.jpa.JpaPredicateVisitor;
import com.github.tennaito.rsql.jpa.PredicateBuilder;
import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Visitor do rsql-jpa que, nos campos com {@link RsqlUseUnaccent}, compara {@code ==} sem acentos e sem caixa.
 */
public class RsqlJpaPredicateVisitor<T> extends JpaPredicateVisitor<T> {

    private static final String UNACCENT = "unaccent";

    /**
     * Set by defineRoot and used only to resolve selector paths in the unaccent branch; null until
     * then.
     */
    private From<?, ?> root;

    public static <T> RsqlJpaPredicateVisitor<T> create() {
        return new RsqlJpaPredicateVisitor<>();
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setEntityClass(Class entityClass) {
        // Only widens the raw parameter; the class set here is read back as entityClass when
        // useUnaccent walks the selector's fields.
        super.setEntityClass(entityClass);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public JpaPredicateVisitor<T> defineRoot(From root) {
        // Stored before delegating so the unaccent branch resolves paths against the same root as
        // the base class.
        this.root = root;
        return super.defineRoot(root);
    }

    @Override
    public Predicate visit(AndNode node, EntityManager entityManager) {
        // With an empty child list, and() receives no predicates and yields a conjunction that is
        // true; or() in the same case yields a disjunction that is false.
        return entityManager.getCriteriaBuilder().and(children(node.getChildren(), entityManager));
    }

    @Override
    public Predicate visit(OrNode node, EntityManager entityManager) {
        return entityManager.getCriteriaBuilder().or(children(node.getChildren(), entityManager));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Predicate visit(ComparisonNode node, EntityManager entityManager) {
        // Falls back to the base visitor for any operator other than ==, and for selectors that do
        // not resolve to an annotated String field.
        if (!RSQLOperators.EQUAL.equals(node.getOperator()) || !useUnaccent(node.getSelector())) {
            return super.visit(node, entityManager);
        }
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        Path<String> path = (Path<String>) PredicateBuilder.findPropertyPath(node.getSelector(), root, entityManager, getBuilderTools());
        // Only the first argument is read. For example, nome==joa* compares unaccent(lower(nome))
        // LIKE unaccent(lower('joa%')), while nome==João compares the same two transforms for
        // equality.
        String argument = node.getArguments().get(0);
        // Each '*' becomes the SQL wildcard '%' before the literal is built; in the equality
        // branch there is no '*', so the replace changes nothing.
        Expression<String> value = unaccent(builder, builder.literal(argument.replace('*', '%')));
        if (argument.contains("*")) {
            return builder.like(unaccent(builder, path), value);
        }
        return builder.equal(unaccent(builder, path), value);
    }

    private Predicate[] children(List<Node> children, EntityManager entityManager) {
        return children.stream().map(child -> child.accept(this, entityManager)).toArray(Predicate[]::new);
    }

    private static Expression<String> unaccent(CriteriaBuilder builder, Expression<String> expression) {
        // Lowercases first, then wraps the result in the database function named unaccent, so the
        // column and the literal go through the same transform; the database must provide that
        // function.
        return builder.function(UNACCENT, String.class, builder.lower(expression));
    }

    /**
     * Translates the selector through the properties mapper when one is set, then walks the dotted
     * path from the entity class, taking each field's declared type as the next class to search.
     * For example, cliente.nome looks up nome on the type of field cliente. The result is true
     * only when every segment is found and the last field is a String annotated RsqlUseUnaccent;
     * an empty property yields no segments, so field stays null and the result is false.
     */
    private boolean useUnaccent(String selector) {
        String property = Objects.isNull(getBuilderTools().getPropertiesMapper()) ? selector
                : getBuilderTools().getPropertiesMapper().translate(selector, entityClass);
        Class<?> type = entityClass;
        Field field = null;
        for (String name : StringUtils.split(property, '.')) {
            field = Objects.isNull(type) ? null : ReflectionUtils.findField(type, name);
            if (Objects.isNull(field)) {
                return false;
            }
            type = field.getType();
        }
        return Objects.nonNull(field) && String.class.equals(field.getType()) && field.isAnnotationPresent(RsqlUseUnaccent.class);
    }
}
