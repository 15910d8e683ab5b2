/*
 * Spring Data repository for Pessoa with Long ids, adding Specification queries to the standard
 * CRUD.
 */
package br.com.ralronex.example;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface PessoaRepository extends JpaRepository<Pessoa, Long>, JpaSpecificationExecutor<Pessoa> {
}
