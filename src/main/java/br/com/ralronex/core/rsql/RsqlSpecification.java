/*
 * Turns an RSQL filter text into a JPA criteria predicate for Spring Data queries. It parses the
 * text with the full operator set, including the custom operators, and walks the tree with a
 * visitor bound to the query's root. Before parsing, the visitor's builder tools get the optional
 * property mapper and this package's argument parser and predicate builder. Parse, argument and
 * date errors become a bad request that names the filter.
 */
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.exception.BadRequestException;
import com.github.tennaito.rsql.builder.BuilderTools;
import com.github.tennaito.rsql.misc.Mapper;
import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.RSQLParserException;
import java.time.DateTimeException;
import java.util.Optional;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import org.springframework.data.jpa.domain.Specification;

/**
 * {@link Specification} de um filtro RSQL.
 */
public class RsqlSpecification<T> implements Specification<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, like the mapper, so only the filter text takes part in serialization.
     */
    private final transient EntityManager entityManager;

    private final String rsql;

    private final transient Optional<Mapper> mapper;

    public RsqlSpecification(EntityManager entityManager, String rsql, Optional<Mapper> mapper) {
        this.entityManager = entityManager;
        this.rsql = rsql;
        this.mapper = mapper;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
        // The visitor is set up anew on each call and bound to this query's entity type and root,
        // so the paths in its predicates belong to this query.
        RsqlJpaPredicateVisitor<T> visitor = RsqlJpaPredicateVisitor.create();
        visitor.setEntityClass(root.getJavaType());
        visitor.defineRoot(root);
        BuilderTools tools = visitor.getBuilderTools();
        mapper.ifPresent(tools::setPropertiesMapper);
        tools.setArgumentParser(new RsqlEloArgumentParser());
        tools.setPredicateBuilder(new RsqlPredicateBuilder());
        try {
            return new RSQLParser(RsqlUtils.getAllAndCustomOperators()).parse(rsql).accept(visitor, entityManager);
        } catch (RSQLParserException | IllegalArgumentException | DateTimeException e) {
            throw new BadRequestException(String.format("Filtro inválido: %s", rsql));
        }
    }
}
