/*
 * Contract exposing a single Class object through getClazzRevision.
 */
package br.com.ralronex.core.common.service.log;

public interface LogDefinitionService {

	public Class<?> getClazzRevision();

}
