/*
 * Runtime-retained annotation for fields and types with two optional string arrays, of and
 * exclude, both empty unless set.
 */
package br.com.ralronex.core.metamodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface ToModel {
  String[] of() default {};

  String[] exclude() default {};
}
