/*
 * Contract with two isValid overloads: by unidade gestora and registration number, or by
 * RegistroDTO.
 */
package br.com.ralronex.core.common.service;

import br.com.ralronex.core.common.dto.RegistroDTO;

public interface ValidaRegistroService {

	Boolean isValid(String unidadeGestora, String numeroRegistro);

	Boolean isValid(RegistroDTO registroDTO);
}
