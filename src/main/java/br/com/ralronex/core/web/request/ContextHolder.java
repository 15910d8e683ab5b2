/*
 * Reads per-request context values such as entidade, exercício and competência by name, first from
 * a header of the servlet request bound to the current thread, then from a thread-local map filled
 * with setKeyValue for work outside a request. Typed getters build on getHeaderValue, which turns
 * a missing value into "0" before parsing. Callers of setKeyValue should call clear when done,
 * since a reused thread otherwise keeps earlier values.
 */
package br.com.ralronex.core.web.request;

import br.com.ralronex.core.enumerable.common.ModuloEnum;

import java.time.LocalDate;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class ContextHolder {

	private static final Logger LOG = LoggerFactory.getLogger(ContextHolder.class);

	public static final String ENTIDADE_KEY = "ENTIDADE";
	public static final String ENTIDADE_NOME = "ENTIDADE_NOME";
	public static final String EXERCICIO_KEY = "EXERCICIO";
	public static final String COMPETENCIA_KEY = "COMPETENCIA";
	public static final String MODULO_KEY = "MODULO";
	public static final String ACTIVE_VIEW = "ACTIVE_VIEW";
	public static final String REMOTE_IP = "REMOTE_IP";
	public static final String APPLICATION = "APPLICATION";
	public static final String OSUSER = "OSUSER";
	public static final String OPENED_SCREENS = "OPENED_SCREENS";
	public static final String UNIFICACAO = "UNIFICACAO";
	public static final String CLIENT_ID = "CLIENT_ID";
	public static final String CLIENT_SECRET = "CLIENT_SECRET";
	public static final String VERSAO_PPA = "VERSAO_PPA";
	public static final String VERSAO_LOA = "VERSAO_LOA";
	public static final String VERSAO_LDO = "VERSAO_LDO";
	/**
	 * Keys match ignoring case, so "exercicio" and "EXERCICIO" name the same entry; each thread
	 * gets its own map on first access.
	 */
	private static final ThreadLocal<LinkedCaseInsensitiveMap<String>> THREAD_LOCAL = ThreadLocal
			.withInitial(LinkedCaseInsensitiveMap::new);
	public static final String INVALID_VALUE = "0";
	private static final int DAY_OF_MONTH = 1;

	private ContextHolder() {
	}

	private static String getHeaderValueStrFromRequest(String key) {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		ServletRequestAttributes servletRequestAttributes = null;
		// Only servlet-based request attributes expose a request; with none bound, or another
		// kind, null is returned and the caller falls back to the thread-local map.
		if (attributes != null
				&& ServletRequestAttributes.class.isAssignableFrom(attributes.getClass())) {
			servletRequestAttributes = (ServletRequestAttributes) attributes;
			return servletRequestAttributes.getRequest().getHeader(key);
		}
		return null;
	}

	/**
	 * A request header takes precedence over a value set with setKeyValue for the same key.
	 */
	public static String getHeaderValueStr(String key) {
		String value = getHeaderValueStrFromRequest(key);
		if (Objects.isNull(value)) {
			LinkedCaseInsensitiveMap<String> localMap = THREAD_LOCAL.get();

			String threadLocalValue = localMap.get(key);
			if (Objects.isNull(threadLocalValue)) {
				LOG.debug("Não foi possível obter os valores do Header. Talvez esteja fora "
						+ "de uma requisição WEB.");
				return null;
			}

			return threadLocalValue;
		}

		return value;
	}

	public static String getHeaderValue(String key) {
		String value = getHeaderValueStr(key);
		if (value == null) {
			value = INVALID_VALUE;
		}
		return value;
	}

	public static Integer getHeaderValueEntidade() {
		// A missing header parses as 0; non-numeric text throws NumberFormatException.
		return Integer.valueOf(ContextHolder.getHeaderValue(ENTIDADE_KEY));
	}

	public static Long getHeaderValueVersao() {
		return Long.valueOf(ContextHolder.getHeaderValue(VERSAO_PPA));
	}

	public static Long getHeaderValueVersaoLOA() {
		return Long.valueOf(ContextHolder.getHeaderValue(VERSAO_LOA));
	}

	public static Long getHeaderValueVersaoLDO() {
		return Long.valueOf(ContextHolder.getHeaderValue(VERSAO_LDO));
	}

	public static Integer getHeaderValueExercicio() {
		return Integer.valueOf(ContextHolder.getHeaderValue(EXERCICIO_KEY));
	}

	public static Integer getHeaderValueCompetencia() {
		return Integer.valueOf(ContextHolder.getHeaderValue(COMPETENCIA_KEY));
	}

	/**
	 * Needs both exercício and competência present: a missing one becomes "0", and month 0 makes
	 * LocalDate.of throw DateTimeException.
	 */
	public static LocalDate getHeaderValueInicioCompetenciaLogada() {
		return LocalDate
				.of(Integer.valueOf(ContextHolder.getHeaderValue(EXERCICIO_KEY)),
						Integer.valueOf(ContextHolder.getHeaderValue(COMPETENCIA_KEY)),
						DAY_OF_MONTH);
	}

	public static LocalDate getHeaderValueFimCompetenciaLogada() {
		// Adding a month and stepping back a day gives the last day of the competência: month 2
		// yields day 28 or 29 by leap year, month 4 yields day 30.
		return LocalDate
				.of(Integer.valueOf(ContextHolder.getHeaderValue(EXERCICIO_KEY)),
						Integer.valueOf(ContextHolder.getHeaderValue(COMPETENCIA_KEY)),
						DAY_OF_MONTH)
				.plusMonths(1).minusDays(1);
	}

	public static ModuloEnum getHeaderValueModulo() {
		return ModuloEnum.getByValue(ContextHolder.getHeaderValue(MODULO_KEY));
	}

	public static boolean hasHeadersValue() {
		try {
			// currentRequestAttributes throws IllegalStateException when no request is bound; true
			// only means a request exists, not that any value is set.
			return RequestContextHolder.currentRequestAttributes() != null;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public static String getHeaderActiveView() {
		return getHeaderValue(ACTIVE_VIEW);
	}

	public static boolean isInProcessoUnificacao() {
		// Uses the null-returning lookup, so a missing flag is false rather than "0".
		String str = getHeaderValueStr(UNIFICACAO);
		return "true".equalsIgnoreCase(str);
	}

	public static void setKeyValue(String key, String value) {
		LinkedCaseInsensitiveMap<String> map = THREAD_LOCAL.get();
		map.put(key, value);
	}

	public static void clear() {
		// Removes the map rather than emptying it; the next get creates a fresh one.
		THREAD_LOCAL.remove();
	}
}
