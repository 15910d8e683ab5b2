/*
 * Unchecked exception that carries an HTTP status and mutable response headers, so a handler can
 * build the error response from it.
 */
package br.com.ralronex.core.exception;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

/**
 * Exceção de REST que carrega o status e os headers da resposta.
 */
public class RestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final HttpStatus status;

	/**
	 * Transient, so the headers are dropped if the exception is serialized; callers add entries
	 * through getHeaders after construction.
	 */
	private final transient HttpHeaders headers = new HttpHeaders();

	public RestException(HttpStatus status, String message) {
		super(message);
		this.status = status;
	}

	public static RestException notFound() {
		// Uses the standard reason phrase as the message, "Not Found".
		return notFound(HttpStatus.NOT_FOUND.getReasonPhrase());
	}

	public static RestException notFound(String message) {
		return new RestException(HttpStatus.NOT_FOUND, message);
	}

	public static RestException conflict() {
		// Message is the standard reason phrase "Conflict".
		return new RestException(HttpStatus.CONFLICT, HttpStatus.CONFLICT.getReasonPhrase());
	}

	public HttpStatus getStatus() {
		return status;
	}

	public HttpHeaders getHeaders() {
		return headers;
	}
}
