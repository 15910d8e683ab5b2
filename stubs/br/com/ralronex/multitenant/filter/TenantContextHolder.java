/*
 * Stand-in for the maker's multitenant module (TenantContextHolder): runs single-tenant
 * (multitenant.enabled is false), so there is never a tenant.
 */
package br.com.ralronex.multitenant.filter;

import java.util.Optional;

public final class TenantContextHolder {

	private TenantContextHolder() {
	}

	public static Optional<String> getTenantId() {
		return Optional.empty();
	}
}
