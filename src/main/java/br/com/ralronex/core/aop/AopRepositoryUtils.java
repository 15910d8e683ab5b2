package br.com.ralronex.core.aop;

import br.com.ralronex.core.utils.ReflectionUtils;

import com.google.common.base.Predicates;

import java.util.Optional;
import java.util.stream.Stream;

import org.hibernate.annotations.FilterDef;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.repository.Repository;

public final class AopRepositoryUtils {
	
	private AopRepositoryUtils() { }
	
	/**
	 * Resolve interface do tipo {@link Repository}
	 * @param instance a ser avaliada
	 * @return interface do tipo {@link Repository}
	 */
	public static Optional<Class<?>> getDomainRepository(Object instance) {
		// Only interfaces declared directly on the instance's class are checked, not inherited
		// ones. The bare Repository interface is skipped, so the first domain-specific repository
		// wins. Empty when none matches.
		return Stream.of(instance.getClass().getInterfaces())
			.filter(Repository.class::isAssignableFrom)
			.filter(Predicates.not(Repository.class::equals))
			.findFirst();
	}
	
	/**
	 * Resolve o {@link Class} da entidade do repository
	 * @param instance a ser avaliada o seu repository
	 * @return entidade contida no repository
	 */
	public static Optional<Class<?>> getDomainClass(Object instance) {
		Optional<Class<?>> domainRepository = getDomainRepository(instance);
		
		if (domainRepository.isPresent()) {
			return Optional.of(ReflectionUtils.getClassParameterizedType(domainRepository.get()));
		}
		
		return Optional.empty();
	}
	
	/**
	 * Resolve se a entidade do repository possui a anotation {@link FilterDef}.
	 * @param domainRepository interface do repository a ser avaliada
	 * @return {@link FilterDef}
	 */
	public static Optional<FilterDef> getFilterDef(Optional<Class<?>> domainRepository) {
		if (!domainRepository.isPresent()) {
			return Optional.empty();
		}
		
		// Expects the repository interface, not the instance. The entity type comes from its
		// generic parameter.
		Class<?> domainType = ReflectionUtils.getClassParameterizedType(domainRepository.get());
		// findAnnotation also searches superclasses, interfaces and meta-annotations, so an
		// inherited FilterDef counts.
		return Optional.ofNullable(AnnotationUtils.findAnnotation(domainType, FilterDef.class));
	}
	
}
