/*
 * Finds and fills ${path} placeholders in text templates. Each path is a bean property path read
 * from a target object.
 */
package br.com.ralronex.core.el;

import br.com.ralronex.core.domain.KeyField;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Modelos com campos {@code ${caminho}}, como {@code s_lancamento_${exercicio}}.
 */
public class ELParser {

	/**
	 * Captures everything up to the first closing brace, so nested braces are not supported and
	 * surrounding spaces are trimmed afterwards.
	 */
	private static final Pattern FIELD = Pattern.compile("\\$\\{([^}]+)}");

	public List<KeyField> extractFields(String template) {
		List<KeyField> fields = new ArrayList<>();
		// A null template yields an empty list; columnName stays null for each field found.
		Matcher matcher = FIELD.matcher(template == null ? "" : template);
		while (matcher.find()) {
			fields.add(new KeyField(matcher.group(1).trim(), null));
		}
		return fields;
	}

	public Object getValue(String path, Object object) {
		// Nested paths such as "a.b" work; a missing property throws a Spring beans exception.
		return PropertyAccessorFactory.forBeanPropertyAccess(object).getPropertyValue(path);
	}

	public String evaluate(String template, Object object) {
		Matcher matcher = FIELD.matcher(template);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps $ or \ in values literal; a null value is written as "null".
			// Example: "s_${exercicio}" with exercicio 2024 gives "s_2024".
			matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(getValue(matcher.group(1).trim(), object))));
		}
		return matcher.appendTail(result).toString();
	}
}
