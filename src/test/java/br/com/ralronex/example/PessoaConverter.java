package br.com.ralronex.example;

import br.com.ralronex.core.web.rest.dto.DTOConverter;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * A entidade é o próprio DTO: copia os valores recebidos sobre a existente.
 */
@Component
public class PessoaConverter implements DTOConverter<Pessoa, Pessoa> {

	@Override
	public Pessoa from(Pessoa dto, Pessoa existing) {
		// A new entity takes every property including id; an existing one keeps its stored id
		// whatever the dto carries.
		BeanUtils.copyProperties(dto, existing, existing.getId() == null ? new String[0] : new String[] { "id" });
		return existing;
	}

	@Override
	public Pessoa to(Pessoa entity) {
		return entity;
	}
}
