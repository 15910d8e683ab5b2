/*
 * Pairs an audited entity's state at one revision with its state just before that revision, so the
 * two can be compared.
 */
package br.com.ralronex.core.common.dto.log;

import java.util.Objects;

import lombok.Builder;
import lombok.Getter;

import org.hibernate.envers.RevisionType;

@Builder
@Getter
public class RevisionCompare {

    private Object actual;
    private Object before;

    /**
     * The revision type text decides which side is kept. "DEL" leaves actual null, and "ADD"
     * leaves before null. Any other value, such as "MOD", keeps both sides.
     */
    public static RevisionCompare of(final String revisionType, final Object actualEntity, final Object beforeEntity) {
        final RevisionCompareBuilder revisionCompare = RevisionCompare.builder();

        if (!RevisionType.DEL.toString().equals(revisionType)) {
            revisionCompare.actual(actualEntity);
        }

        if (!RevisionType.ADD.toString().equals(revisionType)) {
            revisionCompare.before(beforeEntity);
        }

        return revisionCompare.build();
    }

    /**
     * Returns actual unless it is null, then falls back to before, which may also be null.
     */
    public Object getOneNotNull() {
        if (Objects.isNull(actual)) {
            return before;
        }

        return actual;
    }

}
