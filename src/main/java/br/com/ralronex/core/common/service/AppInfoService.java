/*
 * Contract for fetching a user's UsuarioInfo by user name and the ExercicioInfo list for a unidade
 * gestora id.
 */
package br.com.ralronex.core.common.service;

import br.com.ralronex.core.common.dto.ExercicioInfo;
import br.com.ralronex.core.common.dto.UsuarioInfo;

import java.util.List;

public interface AppInfoService {
	UsuarioInfo getUserInfo(String usuario);
	
	List<ExercicioInfo> getExercicioInfoList(Long unidadeGestoraId);
}
