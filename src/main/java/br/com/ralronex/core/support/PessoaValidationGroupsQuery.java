/*
 * Single-method contract returning a list of classes used as validation groups.
 */
package br.com.ralronex.core.support;

import java.util.List;

public interface PessoaValidationGroupsQuery {
  List<Class<?>> queryValidationsGroup();
}
