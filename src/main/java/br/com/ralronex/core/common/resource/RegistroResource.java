/*
 * Answers GET /api/registro with whether a module's registration name is valid. The check is
 * delegated to an optional ValidaRegistroService.
 */
package br.com.ralronex.core.common.resource;

import br.com.ralronex.core.common.service.ValidaRegistroService;

import java.util.Optional;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/registro")
public class RegistroResource {

    @Autowired
    private Optional<ValidaRegistroService> validaRegistroService;

    /**
     * The mapping matches only when both the modulo and nome query parameters are present. If no
     * ValidaRegistroService bean exists, the call throws NotImplementedException rather than
     * returning false.
     */
    @GetMapping(params = {"modulo", "nome"})
    public Boolean isValid(String modulo, String nome) {
        if (!this.validaRegistroService.isPresent()) {
            throw new NotImplementedException("ValidaRegistroService não informado");
        }
        return this.validaRegistroService.get().isValid(modulo, nome);
    }
}
