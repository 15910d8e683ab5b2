/*
 * Runtime exception for file read failures that keeps the underlying cause.
 */
package br.com.ralronex.core.exception;

public class FileReadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FileReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
