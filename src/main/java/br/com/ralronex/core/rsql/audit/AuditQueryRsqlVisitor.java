/*
 * Turns a parsed RSQL tree into restrictions on a Hibernate Envers AuditQuery and returns that
 * same query. An AND node visits each child in order, and each comparison adds one criterion to
 * the shared auditQuery. Selectors starting with "rev." are resolved against metaModelRevision as
 * revision-entity properties, with "rev.revtype" handled as the revision type. All other selectors
 * are resolved against metaModel as audited entity properties. In both paths rsqlEloArgumentParser
 * converts the raw arguments to the field's class before any criterion is built.
 */
package br.com.ralronex.core.rsql.audit;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.rsql.RsqlEloArgumentParser;
import br.com.ralronex.core.rsql.RsqlSymbolEnum;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.NotImplementedException;
import org.hibernate.envers.RevisionType;
import org.hibernate.envers.query.AuditEntity;
import org.hibernate.envers.query.AuditQuery;
import org.hibernate.envers.query.criteria.AuditCriterion;
import org.hibernate.envers.query.criteria.AuditProperty;

@AllArgsConstructor
public class AuditQueryRsqlVisitor implements RSQLVisitor<AuditQuery, Void> {

    /**
     * Length of the "rev." prefix, so substring(4) turns "rev.timestamp" into "timestamp".
     */
    private static final int REMOVE_REV = 4;
    private static final int FIRST_ELEMENT = 0;
    private static final String ASTERISCO = "*";
    private static final String REVISION_PROPERTY = "rev.";
    private static final String REVTYPE_PROPERTY = "revtype";

    private final AuditQuery auditQuery;
    private final RsqlEloArgumentParser rsqlEloArgumentParser;
    private final MetaModel metaModel;
    private final MetaModel metaModelRevision;

    @Override
    public AuditQuery visit(AndNode node, Void param) {
        // Criteria added to an AuditQuery must all hold, so adding each child's criterion in turn
        // gives AND semantics.
        node.getChildren().forEach(c -> c.accept(this));
        return auditQuery;
    }

    @Override
    public AuditQuery visit(OrNode node, Void param) {
        // Any OR anywhere in the expression makes the whole visit throw.
        throw new NotImplementedException("visit(OrNode node, Void param) não implementado");
    }

    @Override
    public AuditQuery visit(ComparisonNode node, Void param) {
        // The prefix decides which meta model resolves the selector and whether revisionProperty
        // or property builds the criterion.
        if (node.getSelector().startsWith(REVISION_PROPERTY)) {
            queryWithRevisionProperty(node);
        } else {
            queryWithMetaModel(node);
        }
        return auditQuery;
    }

    private void queryWithRevisionProperty(ComparisonNode node) {
        // Only the exact selector "rev.revtype" reaches queryRevType, and only its first argument
        // is read.
        if (node.getSelector().equals(REVISION_PROPERTY + REVTYPE_PROPERTY)) {
            queryRevType(node, node.getArguments().get(FIRST_ELEMENT));
        } else {
            String selector = node.getSelector().substring(REMOVE_REV);
            MetaModel field = metaModelRevision.byPath(selector);
            // The argument is parsed into the revision field's type; only the first parsed value
            // is used, so operators not listed below, such as IN, add nothing.
            List<?> fieldsValue = rsqlEloArgumentParser.parse(node.getArguments(), field.getClazz());
            Object value = fieldsValue.get(FIRST_ELEMENT);

            RsqlSymbolEnum rsqlSymbolEnum = RsqlSymbolEnum.getBySymbol(node.getOperator().getSymbol());
            switch (rsqlSymbolEnum) {
                case EQUAL:
                    addOperatorEqualsRevisionProperty(selector, value);
                    break;

                case DIFFERENT:
                    auditQuery.add(AuditEntity.revisionProperty(selector).ne(value));
                    break;

                case LESS:
                    auditQuery.add(AuditEntity.revisionProperty(selector).lt(value));
                    break;

                case LESS_EQUAL:
                    auditQuery.add(AuditEntity.revisionProperty(selector).le(value));
                    break;

                case GREAT:
                    auditQuery.add(AuditEntity.revisionProperty(selector).gt(value));
                    break;

                case GREAT_EQUAL:
                    auditQuery.add(AuditEntity.revisionProperty(selector).ge(value));
                    break;

                // TRUNC matches the whole calendar day of the value and DIFF_TRUNC its negation;
                // if either the field or the parsed value is not a java.util.Date, nothing is
                // added.
                case TRUNC:
                case DIFF_TRUNC:
                    if (Date.class.equals(field.getClazz()) && Date.class.equals(value.getClass())) {
                        addOperatorBetweenInDateRevisionProperty(selector, value, RsqlSymbolEnum.DIFF_TRUNC.equals(rsqlSymbolEnum));
                    }
                    break;

                default:
                    // do nothing
            }
        }
    }

    /**
     * The argument must be an Envers RevisionType constant name such as ADD, MOD or DEL, or
     * valueOf throws; the equal symbol gives eq and any other operator gives ne.
     */
    private void queryRevType(ComparisonNode node, Object value) {
        if (node.getOperator().getSymbol().equals(RsqlSymbolEnum.EQUAL.getSymbol())) {
            auditQuery.add(AuditEntity.revisionType().eq(RevisionType.valueOf(value.toString())));
        } else {
            auditQuery.add(AuditEntity.revisionType().ne(RevisionType.valueOf(value.toString())));
        }
    }

    /**
     * Entity properties resolve through metaModel; IN and NOT_IN use the whole parsed list, every
     * other operator only its first value.
     */
    private void queryWithMetaModel(ComparisonNode node) {
        MetaModel field = metaModel.byPath(node.getSelector());
        List<?> fieldsValue = rsqlEloArgumentParser.parse(node.getArguments(), field.getClazz());
        Object value = fieldsValue.get(FIRST_ELEMENT);

        switch (RsqlSymbolEnum.getBySymbol(node.getOperator().getSymbol())) {
            case EQUAL:
                addOperatorEquals(node, value);
                break;

            case DIFFERENT:
                auditQuery.add(AuditEntity.property(node.getSelector()).ne(value));
                break;

            case LESS:
                auditQuery.add(AuditEntity.property(node.getSelector()).lt(value));
                break;

            case LESS_EQUAL:
                auditQuery.add(AuditEntity.property(node.getSelector()).le(value));
                break;

            case GREAT:
                auditQuery.add(AuditEntity.property(node.getSelector()).gt(value));
                break;

            case GREAT_EQUAL:
                auditQuery.add(AuditEntity.property(node.getSelector()).ge(value));
                break;

            case IN:
                auditQuery.add(AuditEntity.property(node.getSelector()).in(fieldsValue));
                break;

            case NOT_IN:
                auditQuery.add(AuditEntity.not(AuditEntity.property(node.getSelector()).in(fieldsValue)));
                break;

            default:
                // do nothing
        }
    }


    /**
     * Day boundaries use the system default zone: a value at 15:30 gives 00:00:00.000 to
     * 23:59:59.999 of that day, since Date.from keeps only milliseconds of LocalTime.MAX; inverse
     * wraps the between in not.
     */
    private void addOperatorBetweenInDateRevisionProperty(String selector, Object value, boolean inverse) {
        LocalDate day = ((Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        Date startOfDay = Date.from(LocalDateTime.of(day, LocalTime.MIDNIGHT).atZone(ZoneId.systemDefault()).toInstant());
        Date endOfDay = Date.from(LocalDateTime.of(day, LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant());
        AuditCriterion auditEntity = AuditEntity.revisionProperty(selector).between(startOfDay, endOfDay);
        auditQuery.add(inverse ? AuditEntity.not(auditEntity) : auditEntity);
    }

    private void addOperatorEqualsRevisionProperty(String selector, Object value) {
        addOperatorEquals(value, AuditEntity.revisionProperty(selector));
    }

    private void addOperatorEquals(ComparisonNode node, Object value) {
        addOperatorEquals(value, AuditEntity.property(node.getSelector()));
    }

    /**
     * Strings always go through case-insensitive ilike, so "Ana" also matches "ana"; any other
     * type uses eq.
     */
    private void addOperatorEquals(Object value, AuditProperty<Object> auditProperty) {
        if (value.getClass().equals(String.class)) {
            // Only one leading and one trailing asterisk change: "*ana*" becomes "%ana%", a lone
            // "*" becomes "%", and a middle asterisk stays literal.
            if (value.toString().startsWith(ASTERISCO) || value.toString().endsWith(ASTERISCO)) {
                // asterisco no início ou no fim vira curinga do like
                value = value.toString().replaceAll("^(\\*)", "\\%").replaceAll("[*]$", "\\%");
            }
            auditQuery.add(auditProperty.ilike(value));
        } else {
            auditQuery.add(auditProperty.eq(value));
        }
    }

}
