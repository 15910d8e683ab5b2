package br.com.ralronex.core.validation;

import org.springframework.validation.Validator;

/**
 * Adiciona o tipo generico ao Validator do Spring.
 * 
 * @param <T> Tipo da classe validada
 *
 */
public interface CustomValidator<T> extends Validator {
	
}
