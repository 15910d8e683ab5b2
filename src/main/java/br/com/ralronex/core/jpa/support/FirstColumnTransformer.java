/*
 * Hibernate result transformer that reduces each native query row to its first column and passes
 * the list through unchanged.
 */
package br.com.ralronex.core.jpa.support;

import java.util.List;

import org.hibernate.transform.ResultTransformer;

final class FirstColumnTransformer implements ResultTransformer {

	@Override
		public Object transformTuple(Object[] values, String[] aliases) {
			return values[0];
		}

		@SuppressWarnings("rawtypes")
		@Override
		public List transformList(List list) {
			return list;
		}
	}
