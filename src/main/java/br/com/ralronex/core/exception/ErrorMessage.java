/*
 * Response body that describes a failed request. The constructor takes an exception and an HTTP
 * status and derives the status code, reason phrase, message, exception class name and root-cause
 * message from them; violations are attached later through setViolations.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.validation.EloViolation;

import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.ToString;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.http.HttpStatus;

@ToString
public class ErrorMessage {

    /**
     * Set when this object is built, not when the exception was thrown.
     */
    private Date timestamp = new Date();

    private int status;

    private String error;

    private String exception;

    private String message;

    private String path;

    private String detail;

    private Set<EloViolation> violations;

    public ErrorMessage() {

    }

    public ErrorMessage(Exception exception, HttpStatus httpStatus, String path) {
        this.status = httpStatus.value();
        this.error = httpStatus.getReasonPhrase();
        // Falls back to the simple class name when the exception has no message, so a
        // NullPointerException with a null message yields "NullPointerException".
        this.message = Optional.ofNullable(exception.getMessage())
                .orElse(exception.getClass().getSimpleName());
        this.exception = exception.getClass().getName();
        this.detail = ExceptionUtils.getRootCauseMessage(exception);
        this.path = path;
    }

    public void setViolations(Set<EloViolation> violations) {
        // A null argument is ignored and any earlier value is kept; the read-only wrapper still
        // shows later changes made to the caller's set.
        if (Objects.nonNull(violations)) {
            this.violations = Collections.unmodifiableSet(violations);
        }
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getException() {
        return exception;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public Set<EloViolation> getViolations() {
        return violations;
    }
}
