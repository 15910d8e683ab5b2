/*
 * Unchecked exception for padding errors, built from a reason alone or from a message with its
 * underlying cause.
 */
package br.com.ralronex.core.exception;

public class PaddingException extends RuntimeException {

    private static final long serialVersionUID = 1590374154185339453L;

    public PaddingException(String reason) {
        super(reason);
    }

    public PaddingException(String message, Throwable cause) {
        super(message, cause);
    }

}
