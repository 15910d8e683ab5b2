package br.com.ralronex.core.exception;

/**
 * Cria uma exceção de não rollback, quando a transação deve ser "fechada"/"finalizada" sem efetuar um roll back.
 * 
 * Obs.: Não esquecer de declarar no {@code Transactional} do método.
 */
public class NoRollbackForException extends RuntimeException {

    /**
     * Unchecked, so Spring rolls back by default unless the method's Transactional names this
     * type.
     */
    public NoRollbackForException(String message) {
        super(message);
    }

    public NoRollbackForException(String message, Throwable cause) {
        super(message, cause);
    }

}
