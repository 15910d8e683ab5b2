/*
 * Declares no members, so it can serve only as a type marker.
 */
package br.com.ralronex.core.enumerable.common;

public interface CheckPessoaFisica {
}
