/*
 * Jackson date format that first rewrites Brazilian dd/MM/yyyy text through DateUtils and then
 * parses the result with the standard ISO-8601 rules.
 */
package br.com.ralronex.core.formatter;

import br.com.ralronex.core.utils.DateUtils;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Formato de datas do {@code ObjectMapper}: ISO-8601, lendo também datas no formato dd/MM/yyyy.
 */
public class EloDateFormat extends StdDateFormat {

	private static final long serialVersionUID = 1L;

	@Override
	public Date parse(String source) throws ParseException {
		// This variant trims before converting, so leading or trailing spaces don't break parsing.
		return super.parse(DateUtils.dateBRToISO(source.trim()));
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		// Not trimmed here, since the parse position refers to offsets in the text as given.
		return super.parse(DateUtils.dateBRToISO(source), pos);
	}

	@Override
	public EloDateFormat clone() {
		// Returns a fresh instance with default settings rather than a field-by-field copy.
		return new EloDateFormat();
	}
}
