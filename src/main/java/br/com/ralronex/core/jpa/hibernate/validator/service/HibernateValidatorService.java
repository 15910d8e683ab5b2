/*
 * Runs the injected HibernateValidator against the application's EntityManagerFactory and returns
 * its violations unchanged. The class holds no state beyond these two injected collaborators.
 */
package br.com.ralronex.core.jpa.hibernate.validator.service;

import br.com.ralronex.core.jpa.hibernate.validator.HibernateValidator;
import br.com.ralronex.core.jpa.hibernate.validator.HibernateValidatorViolation;

import java.util.Set;

import javax.persistence.EntityManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HibernateValidatorService {

    private final EntityManagerFactory emf;
    private final HibernateValidator validator;

    @Autowired
    public HibernateValidatorService(EntityManagerFactory emf, HibernateValidator validator) {
        this.emf = emf;
        this.validator = validator;
    }

    public Set<HibernateValidatorViolation> validate() {
        // No result is kept in this class, so each request calls the validator again.
        return this.validator.validate(emf);
    }
    
}
