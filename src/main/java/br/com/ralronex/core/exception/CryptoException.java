/*
 * Unchecked exception for cryptographic failures, built from a reason alone or from a message with
 * its underlying cause.
 */
package br.com.ralronex.core.exception;

public class CryptoException extends RuntimeException {

    private static final long serialVersionUID = -5239472557049757455L;

    public CryptoException(String reason) {
        super(reason);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

}
