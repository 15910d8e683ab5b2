/*
 * ModuloEnum assigns exactly one of these five values to each of its constants.
 */
package br.com.ralronex.core.enumerable.common;

public enum ModuloPessoaEscopo {
    UNDEFINED,
    PESSOAL,
    CONTRIBUINTE,
    FORNECEDOR,
    PROTOCOLO
}
