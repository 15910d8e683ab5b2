package br.com.ralronex.core.domain.support;

/**
 * Entidade do domínio com chave primária.
 */
public interface EloEntity<ID> {

	ID getId();
}
