/*
 * Contract with a single no-argument lookup that returns one EntidadeInfo.
 */
package br.com.ralronex.core.common.service;

import br.com.ralronex.core.common.dto.EntidadeInfo;

public interface EntidadeService {

	public EntidadeInfo findEntidadePrincipal();
}
