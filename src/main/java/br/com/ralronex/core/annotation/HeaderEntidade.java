package br.com.ralronex.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation para injetar o {@code header} com a entidade.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HeaderEntidade {
	
	/**
	 * Defaults to true, so a marked parameter is required unless it sets required = false.
	 */
	boolean required() default true;
	
}
