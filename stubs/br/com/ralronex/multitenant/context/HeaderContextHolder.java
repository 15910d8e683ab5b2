/*
 * Substituto do módulo multitenant do fabricante (HeaderContextHolder): os cabeçalhos da thread atual,
 * guardados com addHeader, senão lidos da requisição atual.
 */
package br.com.ralronex.multitenant.context;

import java.util.Objects;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class HeaderContextHolder {

	private static final ThreadLocal<LinkedCaseInsensitiveMap<String>> HEADERS = ThreadLocal
			.withInitial(LinkedCaseInsensitiveMap::new);

	private HeaderContextHolder() {
	}

	public static void addHeader(String name, String value) {
		HEADERS.get().put(name, value);
	}

	public static String getXAuthorizationToken() {
		return getHeader("X-Authorization");
	}

	public static String getRemoteAddress() {
		return getHeader("X-Forwarded-For");
	}

	private static String getHeader(String name) {
		String value = HEADERS.get().get(name);
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (Objects.isNull(value) && attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest().getHeader(name);
		}
		return value;
	}
}
