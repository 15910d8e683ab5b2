/*
 * Unchecked exception that wraps a cause under a user-facing message.
 */
package br.com.ralronex.core.exception;

public class EloDatabaseException extends RuntimeException {

    public EloDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
