/*
 * Unchecked exception that carries a message and the violations found. checkViolations throws it
 * only when the given list is non-empty, and toString prints the message and then the violation
 * set.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.validation.EloViolation;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EloValidationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Set<EloViolation> violations;

	public EloValidationException(String msg, List<EloViolation> violations) {
		super(msg);
		// Copying into a HashSet merges violations that are equal to each other, and a null list
		// throws NullPointerException here.
		this.violations = new HashSet<>(violations);
	}

	public EloValidationException(String msg) {
		this(msg, Collections.emptyList());
	}

	public Set<EloViolation> getViolations() {
		return violations;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getMessage());
		sb.append("\r\n");
		sb.append("Violations:\r\n");
		sb.append(violations);

		return sb.toString();
	}

	/**
	 * Lança a exception caso existam violações.
	 * 
	 * @param msg Mensagem da exception.
	 * @param violations Violações encontradas.
	 */
	public static void checkViolations(String msg, List<EloViolation> violations) {
		// SE houver ao menos 1 violação
		if (!violations.isEmpty()) {
			throw new EloValidationException(msg, violations);
		}
	}
}
