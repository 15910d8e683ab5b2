package br.com.ralronex.core.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.ReportAsSingleViolation;

/**
 * Anotação responsável por validar bean de forma condicional. Para ativar o
 * bean a condição deverá ser verdadeira. Caso a condição seja verdadeira, os
 * grupos deverão ser ativados validados.
 * 
 *
 */
@Documented
@Constraint(validatedBy = { ConditionalValidator.class })
@ReportAsSingleViolation
@Repeatable(ConditionalValid.List.class)
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionalValid {

	// message, groups and payload are the members every Bean Validation constraint must declare.
	// The message stays empty because reported violations carry the messages of the activated
	// constraints instead.
	String message() default "";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

	/**
	 * Condição que vamos validar. Criamos as condições através do Spring
	 * Expression Language.
	 * 
	 * @return Condição de validação.
	 */
	String condition();

	/**
	 * Aqueles grupos que deverão ser validados se a condição for verdadeira.
	 * 
	 * @return Grupos ativados pela condição.
	 */
	Class<?>[] activateGroups();

	// This container is what lets the annotation repeat on one type. Each occurrence is evaluated
	// with its own condition and groups.
	@Target({ ElementType.ANNOTATION_TYPE, ElementType.TYPE })
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	public @interface List {
		ConditionalValid[] value();
	}

}
