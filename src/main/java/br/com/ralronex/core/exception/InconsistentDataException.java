/*
 * Unchecked exception that logs itself at error level through its own logger when constructed, so
 * every instance is logged even if a caller later catches it.
 */
package br.com.ralronex.core.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InconsistentDataException extends RuntimeException {

    private	static final Logger LOGGER = LoggerFactory.getLogger(InconsistentDataException.class);

    public InconsistentDataException(String message, Throwable cause) {
            super(message, cause);
            LOGGER.error(message, cause);
    }

    public InconsistentDataException(String message) {
            super(message);
            LOGGER.error(message);
    }

    public InconsistentDataException(Throwable cause) {
            super(cause);
            LOGGER.error(cause.getMessage(), cause);
    }
	
}
