/*
 * Unchecked exception for JSON format errors, always carrying a message and its cause.
 */
package br.com.ralronex.core.exception;

public class JsonFormatException extends RuntimeException {

	private static final long serialVersionUID = -1529636978915949844L;

	public JsonFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
