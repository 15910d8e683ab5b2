/*
 * Names the three kinds of finding a HibernateValidatorViolation can carry.
 */
package br.com.ralronex.core.jpa.hibernate.validator;

public enum HibernateValidatorViolationType {
    NOT_FOUND,
    MISMATCH_TYPE,
    MISMATCH_SIZE
}
