/*
 * Generic base for entity services. A subclass passes a repository that is both a JpaRepository
 * and a JpaSpecificationExecutor, and the entity class is read from the subclass's generic type
 * argument. RSQL searches become a Specification through RsqlUtils with the injected
 * EntityManager, and saves run the validator before reaching the repository.
 */
package br.com.ralronex.core.service.support;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.utils.ReflectionUtils;
import br.com.ralronex.core.validation.EloValidatorExecutor;
import com.github.tennaito.rsql.misc.Mapper;
import java.util.Optional;
import javax.persistence.EntityManager;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.security.core.Authentication;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base dos serviços de uma entidade: busca RSQL, leitura, validação e gravação.
 */
public abstract class CrudService<E, K> {

	/**
	 * Resolved from the runtime subclass's first type argument, so the subclass must declare E, as
	 * in extends CrudService<Pessoa, Long>; a raw subclass makes construction throw
	 * IllegalArgumentException.
	 */
	private final Class<E> typeOfEntity = ReflectionUtils.getClassParameterizedType(getClass());

	private final JpaRepository<E, K> repository;

	private final JpaSpecificationExecutor<E> specificationExecutor;

	@Autowired
	private EntityManager entityManager;

	@Autowired
	private EloValidatorExecutor validatorExecutor;

	/**
	 * The intersection type lets one repository object fill both fields.
	 */
	protected <R extends JpaRepository<E, K> & JpaSpecificationExecutor<E>> CrudService(R repository) {
		this.repository = repository;
		this.specificationExecutor = repository;
	}

	public E initializeTemplate(Authentication authentication) {
		// Creates the entity through its no-argument constructor; the authentication argument is
		// not read here and is left to overriding subclasses.
		return BeanUtils.instantiateClass(typeOfEntity);
	}

	@Transactional(readOnly = true)
	public Page<E> findByRsql(String rsql, Pageable pageable, Optional<Mapper> mapper) {
		return specificationExecutor.findAll(RsqlUtils.createSpecFrom(entityManager, rsql, mapper), pageable);
	}

	@Transactional(readOnly = true)
	public E findOne(K id) {
		// Returns null rather than throwing when no row has this id.
		return repository.findById(id).orElse(null);
	}

	@Transactional
	public E save(E entity, Authentication authentication) {
		// Validation runs before repository.save, inside the same transaction.
		EloValidationException.checkViolations("Erro de validação", validatorExecutor.validate(entity));
		return repository.save(entity);
	}

	public JpaRepository<E, K> getCrudRepository() {
		return repository;
	}
}
