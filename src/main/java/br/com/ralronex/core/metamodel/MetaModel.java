package br.com.ralronex.core.metamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

/**
 * Descrição dos campos de uma classe, para o front end e para as regras do core.
 */
@Getter
@Setter
public class MetaModel {

	private static final String PATH_SEPARATOR = ".";

	@JsonIgnore
	private Class<?> clazz;

	private String dataType;

	private Map<String, MetaModelField> fields = new LinkedHashMap<>();

	/**
	 * Model do campo no caminho informado ({@code a.b}).
	 *
	 * @throws IllegalArgumentException quando o caminho não existe
	 */
	public MetaModel byPath(String path) {
		MetaModelField field = findFieldByPath(path);
		if (Objects.isNull(field)) {
			throw new IllegalArgumentException(
					String.format("Campo %s não encontrado em %s", path, StringUtils.defaultString(dataType)));
		}
		return field;
	}

	/**
	 * Model do campo no caminho informado ({@code a.b}), ou {@code null} quando não existe.
	 */
	public MetaModelField findFieldByPath(String path) {
		MetaModel current = this;
		MetaModelField field = null;
		for (String name : StringUtils.split(StringUtils.defaultString(path), PATH_SEPARATOR)) {
			field = current.getFields().get(name);
			if (Objects.isNull(field)) {
				return null;
			}
			current = field;
		}
		return field;
	}

	/**
	 * Título do campo no caminho informado, ignorando os índices ({@code itens[0].nome}).
	 *
	 * @throws IllegalArgumentException quando o caminho não existe
	 */
	public String getCaption(String path) {
		return ((MetaModelField) byPath(path.replaceAll("\\[[^\\]]*\\]", ""))).getCaption();
	}
}
