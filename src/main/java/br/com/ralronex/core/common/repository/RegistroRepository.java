/*
 * Contract for loading the latest registration record of a module and name, and for saving a
 * record as the implementation's own type T.
 */
package br.com.ralronex.core.common.repository;

import br.com.ralronex.core.common.dto.RegistroDTO;

public interface RegistroRepository<T> {

    RegistroDTO loadLastRegistro(final String modulo, final String registro);

    T save(RegistroDTO registro);
}
