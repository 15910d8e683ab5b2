package br.com.ralronex.core.annotation;

import br.com.ralronex.core.config.AllProfilesCondition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * Annotation Condicional para verificar se todos os Profiles informados estão ativos.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@Documented
@Conditional(AllProfilesCondition.class)
public @interface AllProfiles {
	
	/**
	 * Lista os profiles que serão necessário estar ativo para aplicar o Configuration.
	 *
	 * @return 'Profiles' a ser verificado
	 */
	String[] value();
	
}
