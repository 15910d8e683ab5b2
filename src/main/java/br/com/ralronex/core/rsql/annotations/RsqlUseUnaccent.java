package br.com.ralronex.core.rsql.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca um campo para que a pesquisa use a função unaccent na cláusula where, fazendo com que a pesquisa
 * não considere acentuação em campos do tipo String.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RsqlUseUnaccent {

}
