package br.com.ralronex.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies to fields. Every attribute has a default, so the annotation can be used bare. keyFields
 * defaults to one empty name, not to an empty array.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EloSequence {
	
	/**
	 * The name of the sequence
	 */
	String sequenceName() default "";

	String sequenceNameFactory() default "";

	/**
	 * Sequence schema
	 */
	String schema() default "";

	/**
	 * Column name that comprises the primary key
	 */
	String[] keyFields() default { "" };

	/**
	 * Default sequences do not change value after assignment. If attribute is
	 * set to true the sequence will override its value on merge
	 */
	boolean applyOnMerge() default false;

}
