/*
 * Runtime exception carrying the message of a rejected request.
 */
package br.com.ralronex.core.exception;

public class BadRequestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BadRequestException(String message) {
		super(message);
	}
}
