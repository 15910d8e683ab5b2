/*
 * Carries one audited row for a log page: the entity data, its revision type and its id.
 */
package br.com.ralronex.core.common.dto.log;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@ToString
@Getter
public class RevisionObject {

    private Object object;

    private Object revType;

    private Object id;

}
