/*
 * Serves Hibernate Envers audit history for a JPA entity chosen by its simple class name. It
 * offers a paged, filtered and sorted list of revisions, a field model used to build those
 * filters, and a comparison of one entity at a revision against its previous state. Every endpoint
 * first resolves the name against the EntityManager metamodel, and an unknown name gives a
 * not-found RestException. Audit rows are Object arrays of entity, revision entity and revision
 * type. Entity ids are read by reflection from an @Id field.
 */
package br.com.ralronex.core.common.resource.log;

import br.com.ralronex.core.common.dto.log.RevisionCompare;
import br.com.ralronex.core.common.dto.log.RevisionObject;
import br.com.ralronex.core.common.service.log.LogDefinitionService;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.hibernate.HibernateProxyUtils;
import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.MetaModelField;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.rsql.RsqlUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.PersistenceContext;
import javax.persistence.metamodel.EntityType;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.query.AuditEntity;
import org.hibernate.envers.query.AuditQuery;
import org.hibernate.envers.query.criteria.AuditProperty;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/log")
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class LogResource {

    @PersistenceContext(unitName = "default")
    @Autowired
    private EntityManager em;

    /**
     * Length of a UUID's hyphenated text form. findObject uses it to decide whether an id string
     * is parsed as a UUID or as a Long.
     */
    private final int UUID_SIZE = 36;

    /**
     * Supplies the revision entity class. Without this service, getLog throws
     * NotImplementedException and getModel answers 204 No Content.
     */
    private final Optional<LogDefinitionService> logDefinitionService;

    @GetMapping("/{classname}")
    public ResponseEntity<Page<RevisionObject>> getLog(
            @PathVariable("classname") String classname,
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {

        // The class name is resolved before the service check, so an unknown name yields not-found
        // even when no service exists.
        final EntityType<?> classLog = getClassByName(classname);
        final Class<?> classRevision = logDefinitionService
                .orElseThrow(() -> new NotImplementedException(
                        "LogDefinitionService não implementado para a classe " + classname))
                .getClazzRevision();

        // The count projection makes this query return only a number, so a second query with the
        // same filter is built to fetch the page rows.
        final Long count = (Long) RsqlUtils.transformToAuditQuery(em, search, classLog.getJavaType(), classRevision)
                .addProjection(AuditEntity.revisionNumber().count())
                .getSingleResult();

        final AuditQuery query = RsqlUtils.transformToAuditQuery(em, search, classLog.getJavaType(), classRevision);
        // The long offset is turned into an int through its text form, so page 3 of size 20 starts
        // at row 60. An offset above Integer.MAX_VALUE throws NumberFormatException.
        query.setFirstResult(Integer.valueOf(String.valueOf(pageable.getOffset())));
        query.setMaxResults(pageable.getPageSize());

        // Sort orders are added in the order the Pageable lists them.
        pageable.getSort().forEach(s -> {
            final AuditProperty<?> property = resolveProperty(s.getProperty());

            if (s.isDescending()) {
                query.addOrder(property.desc());
            } else {
                query.addOrder(property.asc());
            }

        });

        @SuppressWarnings("unchecked")
        final List<Object[]> queryList = query.getResultList();

        // Keeps the revision entity from index 1 and the revision type from index 2. The id is
        // read by reflection from the entity at index 0.
        final List<RevisionObject> revisions = queryList.stream()
                .map(rev -> RevisionObject
                        .builder()
                        .object(rev[1])
                        .revType(rev[2])
                        .id(getIdValue(classLog, rev))
                        .build())
                .collect(Collectors.toList());
        // The total comes from the separate count query, so page numbers reflect every matching
        // revision, not just this slice.
        return ResponseEntity.ok(new PageImpl<>(revisions, pageable, count));
    }

    /**
     * The match uses "contains", ignoring case, so "revType" and "rev.revtype" both select the
     * revision type. Every other name is read as a property of the revision entity, never of the
     * audited entity.
     */
    private AuditProperty<?> resolveProperty(String property) {
        if (property.toLowerCase().contains("revtype")) {
            return AuditEntity.revisionType();
        }

        return AuditEntity.revisionProperty(property);
    }

    @GetMapping("/{classname}/model")
    public ResponseEntity<MetaModel> getModel(
            @PathVariable("classname") String classname) {

        // The model is built only when a LogDefinitionService exists. Otherwise the endpoint
        // answers 204 with no body.
        return this.logDefinitionService.map(service -> {
            final EntityType<?> classLog = this.getClassByName(classname);

            final MetaModel metaModel = MetaModelLoader.newMetaModel(classLog.getJavaType());

            final MetaModel metaModelRevision = MetaModelLoader.newMetaModel(service.getClazzRevision());

            // Prefixes each revision field's full path, so "timestamp" becomes "rev.timestamp".
            // The map keys stay unchanged.
            for (MetaModelField field : metaModelRevision.getFields().values()) {
                field.setFieldFullPath(String.format("rev.%s", field.getFieldFullPath()));
            }

            // Adds a synthetic revision type field with ADD, MOD and DEL options. Its path
            // "rev.revtype" is a name resolveProperty maps to the revision type.
            final MetaModelField revisionType = new MetaModelField();
            revisionType.setCaption("Tipo Movimento");
            revisionType.setFieldFullPath("rev.revtype");
            revisionType.setFieldPath("revtype");
            revisionType.setEnumOptions(Arrays.asList(
                    new EnumValue("ADD", "Adição", null),
                    new EnumValue("MOD", "Edição", null),
                    new EnumValue("DEL", "Remoção", null)
            ));

            // The synthetic field is inserted first, and the revision fields are merged
            // afterwards. Any revision field whose key equals an entity key, or "revisionType",
            // therefore replaces the earlier entry.
            metaModel.getFields().put("revisionType", revisionType);
            metaModel.getFields().putAll(metaModelRevision.getFields());

            return ResponseEntity.ok(metaModel);
        }).orElseGet(() -> ResponseEntity.noContent().build());
    }

    @GetMapping("/{classname}/{revisonNumber}/{id}")
    public ResponseEntity<RevisionCompare> getCompare(
            @PathVariable("classname") String classname,
            @PathVariable("revisonNumber") Long revisionNumber,
            @PathVariable("id") String id) {
        // Finds the requested entity's row at the given revision, then its latest earlier row. It
        // returns both, paired according to the revision type.
        AuditReader reader = AuditReaderFactory.get(em);

        final EntityType<?> classByName = this.getClassByName(classname);

        // Passing false, true returns [entity, revision entity, revision type] arrays and includes
        // deletion revisions. The revision may contain every entity of this class it changed, so
        // findObject must pick the requested one.
        final AuditQuery auditQueryActual = reader.createQuery()
                .forRevisionsOfEntity(classByName.getJavaType(),
                        false,
                        true
                );

        final List<Object[]> resultList = auditQueryActual
                .add(AuditEntity.revisionNumber().eq(revisionNumber))
                .getResultList();


        final Object[] actual = findObject(id, classByName, resultList, revisionNumber);

        // The entity is cast to EloEntity, so only classes extending it can be compared. Its id
        // drives the search for the previous state.
        final EloEntity<?> entity = HibernateProxyUtils.initializeProxys((EloEntity<?>) actual[0], em);

        // Passing false as the last argument leaves out deletion rows, so a deletion is never
        // picked as the previous state.
        final AuditQuery auditQueryBefore = reader.createQuery()
                .forRevisionsOfEntity(classByName.getJavaType(),
                        false,
                        false
                );

        // Only lower revision numbers for the same id are searched, newest first, capped at one
        // row. For example, at revision 40 with earlier rows at 12 and 31, the row at 31 is used.
        final List<Object[]> before = auditQueryBefore
                .add(AuditEntity.revisionNumber().lt(revisionNumber))
                .add(AuditEntity.id().eq(entity.getId()))
                .setMaxResults(1)
                .addOrder(AuditEntity.revisionNumber().desc())
                .getResultList();

        final Object beforeObject = before
                .stream()
                .findFirst()
                .map(object -> HibernateProxyUtils.initializeProxys(object[0], em))
                .orElseGet(() -> {
                    try {
                        return Class.forName(classByName.getJavaType().getName()).newInstance();
                    } catch (InstantiationException
                            | IllegalAccessException
                            | ClassNotFoundException
                            | RuntimeException e) {
                        throw new IllegalArgumentException(
                                String.format(
                                        "Não foi possível construir a classe %s",
                                        classByName.getName())
                        );
                    }
                });

        // This text decides which sides RevisionCompare.of keeps. For example, "ADD" discards the
        // previous state.
        final String revisionType = actual[2].toString();

        return ResponseEntity.ok(
                RevisionCompare.of(
                        revisionType,
                        entity,
                        beforeObject
                )
        );
    }

    /**
     * A revision with exactly one row of this class is returned without checking the id.
     * Otherwise, a 36-character id is parsed as a UUID, and any other id is parsed as a Long, so
     * "42" becomes 42L. A non-numeric id of another length fails with IllegalArgumentException. An
     * empty result list falls through to findActualObject, which reports that no revision was
     * found.
     */
    private Object[] findObject(String id, EntityType<?> classByName, List<Object[]> resultList, Long revisionNumber) {
        if (resultList.size() == 1) {
            return resultList.get(0);
        }

        if (id.length() == UUID_SIZE) {
            return findActualObject(UUID.fromString(id), classByName, resultList);
        }

        try {
            return findActualObject(Long.parseLong(id), classByName, resultList);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    String.format(
                            "Não foi possível construir o ID %s para a Revisão %s",
                            id,
                            revisionNumber
                    )
            );
        }

    }

    /**
     * Exactly one row must match. No match, or more than one, raises IllegalArgumentException.
     * Matching uses equals on the reflected id, so a Long 42 does not match an Integer 42 id.
     */
    private Object[] findActualObject(Object id, EntityType<?> classByName, List<Object[]> resultList) {
        final List<Object[]> list = resultList
                .stream()
                .filter(object -> id.equals(getIdValue(classByName, object)))
                .collect(Collectors.toList());

        if (list.size() == 1) {
            return list.get(0);
        }

        throw new IllegalArgumentException(
                String.format(
                        "Não foi encontrado revisões para a entity [%s] com id [%s].",
                        classByName.getName(),
                        id.toString())
        );

    }

    private Optional<Field> getFieldWithId(EntityType<?> classByName) {
        return Arrays.stream(FieldUtils.getFieldsWithAnnotation(classByName.getJavaType(), Id.class)).findFirst();
    }

    private Object getIdValue(EntityType<?> classByName, final Object[] object) {
        final Optional<Field> fieldWithId = getFieldWithId(classByName);

        return fieldWithId.map(field -> {
            field.setAccessible(true);

            try {
                return field.get(object[0]);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(
                        String.format("Não foi possível obter o ID da classe %s", classByName.getName())
                );
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(
                        String.format("Não foi possível acessar o ID da classe %s", classByName.getName())
                );
            }


        }).orElseThrow(
                () -> new IllegalArgumentException(
                        String.format("Não foi possível encontrar o ID para %s", classByName.getJavaType().getSimpleName())
                )
        );
    }

    /**
     * The simple name must match exactly, including case, and entities without a Java type are
     * skipped. If two entities in different packages share a simple name, whichever the
     * metamodel's set yields first is used.
     */
    private EntityType<?> getClassByName(String classname) {
        return em.getMetamodel().getEntities().stream()
                .filter(e -> Objects.nonNull(e.getJavaType()))
                .filter(e -> e.getJavaType().getSimpleName().equals(classname))
                .findFirst().orElseThrow(RestException::notFound);
    }

}
