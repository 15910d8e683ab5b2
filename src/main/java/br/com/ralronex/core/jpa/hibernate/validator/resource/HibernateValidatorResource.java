/*
 * Exposes schema validation over HTTP: a GET on /hibernate/validate delegates straight to
 * HibernateValidatorService and returns its set of violations as the response body.
 */
package br.com.ralronex.core.jpa.hibernate.validator.resource;

import br.com.ralronex.core.jpa.hibernate.validator.HibernateValidatorViolation;
import br.com.ralronex.core.jpa.hibernate.validator.service.HibernateValidatorService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HibernateValidatorResource {

    private final HibernateValidatorService service;

    @Autowired
    public HibernateValidatorResource(HibernateValidatorService service) {
        this.service = service;
    }

    @GetMapping("/hibernate/validate")
    @PreAuthorize("hasRole('ADMIN') or hasAuthority('VALIDACAO_BANCO_READ')")
    public Set<HibernateValidatorViolation> validate() {
        return this.service.validate();
    }
    
}
