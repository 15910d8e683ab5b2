/*
 * Static entry points that parse an RSQL filter and hand the tree to a visitor chosen by the
 * target. The targets are a Spring Data Specification, a JPA CriteriaQuery, an SQL or HQL where
 * clause, a Hibernate Envers audit query, and extraction or removal of one field's comparisons.
 * Most parsing uses the default operators plus RSQLCustomOperators. Empty or blank input
 * short-circuits to a neutral result wherever it is checked.
 */
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.rsql.audit.AuditQueryRsqlVisitor;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.core.rsql.extractor.RsqlGetterVisitor;
import br.com.ralronex.core.rsql.extractor.RsqlRemoverVisitor;
import br.com.ralronex.core.rsql.sql.SqlRsqlVisitor;
import br.com.ralronex.core.rsql.sql.SqlWhere;

import com.github.tennaito.rsql.misc.Mapper;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.RSQLOperators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaQuery;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.query.AuditQuery;
import org.hibernate.query.criteria.internal.CriteriaBuilderImpl;
import org.hibernate.query.criteria.internal.predicate.BooleanStaticAssertionPredicate;
import org.springframework.beans.BeanUtils;
import org.springframework.data.jpa.domain.Specification;

public final class RsqlUtils {
    private RsqlUtils() {
    }

    @Deprecated
    public static <T> Specification<T> createSpecFrom(EntityManager em, Class<T> clazz, String rsqlFilter) {
        // The deprecated overloads ignore clazz. The entity type comes only from the caller's
        // generic type.
        return createSpecFrom(em, rsqlFilter, Optional.empty());
    }

    @Deprecated
    public static <T> Specification<T> createSpecFrom(EntityManager em, Class<T> clazz, String rsqlFilter, Optional<Mapper> rsqlMapper) {
        return createSpecFrom(em, rsqlFilter, rsqlMapper);
    }

    public static <T> Specification<T> createSpecFrom(EntityManager em, String rsqlFilter) {
        return createSpecFrom(em, rsqlFilter, Optional.empty());
    }

    public static <T> Specification<T> createSpecFrom(EntityManager em, String rsqlFilter, Optional<Mapper> rsqlMapper) {
        if (!StringUtils.isEmpty(rsqlFilter)) {
            return new RsqlSpecification<>(em, rsqlFilter, rsqlMapper);
        }

        // An empty filter gives a predicate that is always true, so the query is not restricted.
        // The intersection cast makes the lambda Serializable, and the builder must be Hibernate's
        // CriteriaBuilderImpl.
        return (Specification<T> & Serializable) (root, criteria, criteriaBuild) -> new BooleanStaticAssertionPredicate((CriteriaBuilderImpl) criteriaBuild, true);
    }

    public static <T> CriteriaQuery<T> createQueryFrom(EntityManager em, Class<T> clazz, String rsqlFilter) {
        // The class must be instantiable by BeanUtils. The instance's class tells the predicate
        // visitor which entity to use.
        RsqlJpaCriteriaQueryVisitor<T> visitor = new RsqlJpaCriteriaQueryVisitor<>(BeanUtils.instantiateClass(clazz));
        // These are set after construction and are handed to the predicate visitor each time it is
        // requested.
        visitor.getBuilderTools().setArgumentParser(new RsqlEloArgumentParser());
        visitor.getBuilderTools().setPredicateBuilder(new RsqlPredicateBuilder());
        Node rootNode = new RSQLParser(getAllAndCustomOperators()).parse(rsqlFilter);
        return rootNode.accept(visitor, em);
    }

    public static SqlWhere transformToSql(String rsqlFilter, Class<?> clazz) {
        // Defaults to no root alias and plain SQL.
        return transformToSql(rsqlFilter, clazz, "", false);
    }

    public static SqlWhere transformToSql(String rsqlFilter, Class<?> clazz, String rootAlias, boolean isHql) {
        // Only the library's default operators are recognised here, unlike the other methods in
        // this class.
        Node rootNode = new RSQLParser().parse(rsqlFilter);
        return rootNode.accept(new SqlRsqlVisitor(isHql, new RsqlEloArgumentParser(), MetaModelLoader.newMetaModel(clazz), rootAlias));
    }

    public static AuditQuery transformToAuditQuery(EntityManager em, String rsqlFilter, Class<?> clazz, Class<?> clazzRevision) {
        AuditReader reader = AuditReaderFactory.get(em);
        // Passing false and true selects the revision data along with each entity, and includes
        // deleted entities.
        AuditQuery auditQuery = reader.createQuery().forRevisionsOfEntity(clazz, false, true);

        // A null or empty filter returns the unfiltered query over all revisions.
        if (Optional.ofNullable(rsqlFilter).orElse("").isEmpty()) {
            return auditQuery;
        }

        Node rootNode = new RSQLParser(getAllAndCustomOperators()).parse(rsqlFilter);
        // Metamodels for both the entity and the revision class are passed to the visitor.
        return rootNode.accept(new AuditQueryRsqlVisitor(auditQuery, new RsqlEloArgumentParser(),
                               MetaModelLoader.newMetaModel(clazz), MetaModelLoader.newMetaModel(clazzRevision)));
    }

    public static List<AttributeGetterResult> getFieldValues(String query, String field) {
        // A blank query returns a new, empty, mutable list.
        if (StringUtils.isBlank(query)) return new ArrayList<>();
        Node rootNode = new RSQLParser(getAllAndCustomOperators()).parse(query);
        return rootNode.accept(new RsqlGetterVisitor(), field);
    }

    public static String removeField(String query, String field) {
        if (StringUtils.isBlank(query)) return "";
        final Node originalRoot = new RSQLParser(getAllAndCustomOperators()).parse(query);
        final Node changedRoot = originalRoot.accept(new RsqlRemoverVisitor(), field);
        // A null root after removal becomes an empty string. Otherwise the node's toString renders
        // the remaining filter.
        return Optional.ofNullable(changedRoot).map(Object::toString).orElse("");
    }

    public static Set<ComparisonOperator> getAllAndCustomOperators() {
        // The combined set is built fresh on each call by adding the custom operators to the
        // default set.
        Set<ComparisonOperator> operators = RSQLOperators.defaultOperators();
        operators.addAll(RSQLCustomOperators.operators());
        return operators;
    }
}
