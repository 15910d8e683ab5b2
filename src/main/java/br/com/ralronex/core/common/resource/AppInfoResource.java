/*
 * REST endpoints under /api/app-info that delegate to an optional AppInfoService. They return the
 * logged-in user's info and the years, with their months, available for an entity. If no service
 * bean exists, every call fails with NotImplementedException.
 */
package br.com.ralronex.core.common.resource;

import br.com.ralronex.core.common.dto.ExercicioInfo;
import br.com.ralronex.core.common.dto.MesInfo;
import br.com.ralronex.core.common.dto.UsuarioInfo;
import br.com.ralronex.core.common.service.AppInfoService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/app-info")
public class AppInfoResource {

    /**
     * The service is injected as an Optional so the application can start without an
     * implementation. Each endpoint checks for it before use.
     */
    @Autowired
    private Optional<AppInfoService> service;

    @RequestMapping(method = RequestMethod.GET, value = "/usuario")
    public UsuarioInfo getUsuarioInfo(Authentication authentication) {
        if (!this.service.isPresent()) {
            throw new NotImplementedException("AppInfoService não informado");
        }
        // The user is looked up by the authenticated principal's name.
        return service.get().getUserInfo(authentication.getName());
    }

    @RequestMapping(method = RequestMethod.GET, value = "/exercicios/{entidadeId}")
    public List<ExercicioInfo> getExercicioInfoList(@PathVariable("entidadeId") Long entidadeId) {
        if (!this.service.isPresent()) {
            throw new NotImplementedException("AppInfoService não informado");
        }

        final List<ExercicioInfo> list = service.get().getExercicioInfoList(entidadeId);

        // Sorts the service's list in place, newest year first, then sorts each year's months in
        // ascending order. For example, years 3, 5, 4 come back as 5, 4, 3. Both the year list and
        // each month list must be mutable for these sorts to work.
        Collections.sort(list, Comparator.comparing(ExercicioInfo::getExercicio).reversed());
        list.forEach(exercicio -> Collections.sort(exercicio.getMeses(), Comparator.comparing(MesInfo::getMes)));

        return list;
    }
}
