/*
 * Substituto do módulo multitenant do fabricante (TenantContextHolder): roda com um só tenant
 * (multitenant.enabled é false), então nunca há tenant.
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
