/*
 * Maps low-level persistence, validation and conversion exceptions to EloDatabaseException or
 * EloValidationException with Portuguese messages fit for an API response. translateIfNecessary
 * runs its checks in a fixed order: Hibernate constraint or JPA retrieval failure, then
 * bean-validation violations, then data-access errors, then converter errors. It returns the input
 * unchanged when none of them match. Most decisions come from scanning the message of the
 * exception and of each of its causes for marker strings held in the static arrays. The class
 * keeps no state and cannot be instantiated.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.utils.StringUtils;
import br.com.ralronex.core.validation.EloViolation;

import com.github.tennaito.rsql.misc.ArgumentFormatException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.orm.jpa.JpaObjectRetrievalFailureException;

public final class ExceptionTranslation {

    public static final String FK_VIOLATION_ON_DELETE = "Este registro não pode ser excluído. Existem outros registros que dependem dele.";

    public static final String FK_VIOLATION = "Violação de Integridade Referencial. Registro não foi encontrado.";

    public static final String PK_VIOLATION = "Chave Primária ou única já existente. Registro não pode ser duplicado.";

    public static final String REQUIRED_FIELD = "Campo nulo não permitido.";

    public static final String DATA_ACCESS_ERROR = "Erro desconhecido ao acessar dados.";

    public static final String ENTITY_CONVERTER_ERROR = "Erro ao converter entidade.";

    public static final String VALUE_CONVERTER_ERROR = "Erro ao converter valor.";

    /**
     * Each array lists alternative wordings from different database drivers. A match on any one
     * entry is enough, and the entry may appear in the message of any exception in the cause
     * chain.
     */
    private static final String[] DELETE_OPERATION = {"delete from ", "ORA-02292", "is still referenced from table"};

    private static final String[] PRIMARY_KEY_VIOLATION = {"Unique index or primary key", "ORA-00001", "duplicate key value violates unique constraint"};

    private static final String[] NOT_NULL_VIOLATION = {"NULL not allowed", "ORA-01400", "violates not-null constraint"};

    private static final String[] ARGUMENT_FORMAT = {"to type class java.lang."};

    private static final String[] NUMERIC_VALUE = {"to type class java.lang.Long", "to type class java.lang.Integer", "to type class java.math.BigDecimal"};

    private ExceptionTranslation() {

    }

    /**
     * The order matters: a data-access exception whose direct cause is a Hibernate
     * ConstraintViolationException would otherwise fall into the generic data-access branch.
     * Checking constraints first lets it get the specific PK, FK or not-null text instead.
     */
    public static Exception translateIfNecessary(Exception ex) {

        if (isConstraintViolation(ex)) {
            return convertToEloDatabaseException(ex);
        }

        // Only the exception itself and its root cause are checked, so a bean-validation violation
        // sitting in the middle of the chain is not found.
        ConstraintViolationException exception = extractConstraintViolation(ex);
        if (Objects.nonNull(exception)) {
            return convertToEloValidationException(exception);
        }

        if (isDataAccessException(ex)) {
            return fromDataAccessException(ex);
        }

        if (isConverterException(ex)) {
            return fromConverterException(ex);
        }

        return ex;
    }

    private static Exception fromConverterException(Exception ex) {

        // Numeric markers are tested first because "to type class java.lang.Long" also contains
        // the broader ARGUMENT_FORMAT marker. For example, "...to type class java.lang.Integer"
        // yields the must-be-numeric text, while "...to type class java.lang.Boolean" falls to
        // VALUE_CONVERTER_ERROR. A NumberFormatException is treated as numeric whatever its
        // message.
        if (exceptionHasMessages(ex, NUMERIC_VALUE) || (ex instanceof NumberFormatException)) {
            return new EloDatabaseException("Valor informado deve ser númerico.", ex);
        }
        else if (exceptionHasMessages(ex, ARGUMENT_FORMAT)) {
            return new EloDatabaseException(VALUE_CONVERTER_ERROR, ex);
        }

        // Anything else in the converter group, such as an HttpMessageNotWritableException without
        // those markers, is reported as an entity conversion error.
        return new EloDatabaseException(ENTITY_CONVERTER_ERROR, ex);
    }

    private static boolean isConverterException(Exception ex) {

        if (Objects.isNull(ex)) {
            return false;
        }

        return ex instanceof HttpMessageNotWritableException || ex instanceof ArgumentFormatException || ex instanceof NumberFormatException;
    }

    private static Exception fromDataAccessException(Exception ex) {

        // Only an over-long value gets its own message; every other SQLException or
        // DataAccessException becomes the generic DATA_ACCESS_ERROR.
        if (exceptionHasMessages(ex, new String[]{"Value too long for column"})) {
            return new EloDatabaseException("Valor informado é muito longo.", ex);
        }

        return new EloDatabaseException(DATA_ACCESS_ERROR, ex);
    }

    public static boolean isDataAccessException(Throwable ex) {

        if (Objects.isNull(ex)) {
            return false;
        }

        return ex instanceof SQLException || ex instanceof DataAccessException;
    }

    /**
     * Markers are tried in the order delete, primary key, not-null, so a message matching several
     * groups gets the first. A JPA retrieval failure, or a constraint violation with none of the
     * markers, falls through to the referential-integrity text.
     */
    private static Exception convertToEloDatabaseException(Exception ex) {
        if (exceptionHasMessages(ex, DELETE_OPERATION)) {
            return new EloDatabaseException(FK_VIOLATION_ON_DELETE, ex);
        }

        if (exceptionHasMessages(ex, PRIMARY_KEY_VIOLATION)) {
            return new EloDatabaseException(PK_VIOLATION, ex);
        }

        if (exceptionHasMessages(ex, NOT_NULL_VIOLATION)) {
            return new EloDatabaseException(REQUIRED_FIELD, ex);
        }

        return new EloDatabaseException(FK_VIOLATION, ex);
    }

    private static Exception convertToEloValidationException(ConstraintViolationException constraintViolationException) {

        List<EloViolation> eloViolations = new ArrayList<>();

        // The property path serves as both caption and field name, because no display caption is
        // looked up on this path.
        for (ConstraintViolation<?> violation : constraintViolationException.getConstraintViolations()) {
            eloViolations.add(new EloViolation(violation.getMessage(), violation.getPropertyPath().toString(), violation.getPropertyPath().toString(),
                    violation.getRootBeanClass()));
        }

        return new EloValidationException("Validação", eloViolations);
    }

    private static ConstraintViolationException extractConstraintViolation(Exception ex) {

        if (Objects.isNull(ex)) {
            return null;
        }

        if (ConstraintViolationException.class.isAssignableFrom(ex.getClass())) {
            return (ConstraintViolationException) ex;
        }

        // ExceptionUtils.getRootCause returns null when ex has no cause, hence the null check
        // below.
        Throwable rootCause = ExceptionUtils.getRootCause(ex);

        if (Objects.nonNull(rootCause) && ConstraintViolationException.class.isAssignableFrom(rootCause.getClass())) {
            return (ConstraintViolationException) rootCause;
        }

        return null;
    }

    /**
     * Walks the cause chain recursively, so a marker in any nested exception's message counts. The
     * walk ends at the first match or when getCause() returns null.
     */
    private static boolean exceptionHasMessages(Throwable exception, String[] mensagens) {

        if (Objects.isNull(exception)) {
            return false;
        }

        if (StringUtils.containsAnyIgnoreCase(exception.getMessage(), mensagens)) {
            return true;
        }

        return exceptionHasMessages(exception.getCause(), mensagens);
    }

    /**
     * Only the direct cause is inspected for the Hibernate ConstraintViolationException, not
     * deeper levels. A JpaObjectRetrievalFailureException qualifies by its class alone, so it is
     * also reported through the constraint messages.
     */
    private static boolean isConstraintViolation(Exception ex) {
        if (Objects.isNull(ex)) {
            return false;
        }

        boolean isJpaException = JpaObjectRetrievalFailureException.class.isAssignableFrom(ex.getClass());

        boolean isSpringException = Objects.nonNull(ex.getCause())
                && org.hibernate.exception.ConstraintViolationException.class.isAssignableFrom(ex.getCause().getClass());
        return isJpaException || isSpringException;
    }
}
