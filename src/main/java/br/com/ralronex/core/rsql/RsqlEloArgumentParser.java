/*
 * Converts RSQL argument strings into typed values for JPA predicates. It handles BigDecimal, ISO
 * date and time types, UUID and EnumConverter enums itself. Every other type goes to the library's
 * default parser.
 */
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.utils.EnumUtils;

import com.github.tennaito.rsql.misc.DefaultArgumentParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.UUID;

public class RsqlEloArgumentParser extends DefaultArgumentParser {
	protected static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ISO_DATE;
	protected static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ISO_DATE_TIME;
	protected static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ISO_TIME;

	@SuppressWarnings ("unchecked")
	@Override
	public <T> T parse(String argument, Class<T> type) {
		// The literal null, in any case and after trimming, becomes Java null before any type is
		// checked.
		if (argument == null || "null".equals(argument.trim().toLowerCase(Locale.getDefault()))) {
			return null;
		}

		// Long arguments above Long.MAX_VALUE are rejected here. A non-numeric argument makes the
		// BigInteger constructor throw NumberFormatException.
		if (Long.class.equals(type) && new BigInteger(argument).compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
			throw new IllegalArgumentException("Limite de caracteres do tipo numérico atingido.");
		}

		if (type.equals(BigDecimal.class)) {
			return (T) new BigDecimal(argument);
		} else if (type.equals(LocalDate.class)) {
			return (T) LocalDate.parse(argument, DATE_FORMATTER);
		} else if (type.equals(LocalDateTime.class)) {
			return (T) LocalDateTime.parse(argument, DATE_TIME_FORMATTER);
		} else if (type.equals(LocalTime.class)) {
			return (T) LocalTime.parse(argument, TIME_FORMATTER);
		} else if (type.equals(UUID.class)) {
			return (T) UUID.fromString(argument);
		} else if (EnumConverter.class.isAssignableFrom(type)) {
			// The argument is first parsed as the enum's underlying value type, then mapped to the
			// matching constant.
			Class<?> typeOfEnum = EnumUtils.getTypeOf(type);
			Object value = super.parse(argument, typeOfEnum);
			return (T) EnumUtils.getEnumFromValue(type, value);
		} else {
			return super.parse(argument, type);
		}
	}
}
