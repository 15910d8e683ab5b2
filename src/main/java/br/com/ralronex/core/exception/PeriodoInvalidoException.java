/*
 * Unchecked exception with no state of its own; each of its three constructors passes a message, a
 * cause, or both straight to RuntimeException.
 */
package br.com.ralronex.core.exception;

public class PeriodoInvalidoException extends RuntimeException {

	private static final long serialVersionUID = -7577944724487563562L;

	/**
	 * @see Exception#Exception(String, Throwable)
	 */
	public PeriodoInvalidoException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	/**
	 * @see Exception#Exception(Throwable)
	 */
	public PeriodoInvalidoException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * @see Exception#Exception(String)
	 */
	public PeriodoInvalidoException(String msg) {
		super(msg);
	}

}
