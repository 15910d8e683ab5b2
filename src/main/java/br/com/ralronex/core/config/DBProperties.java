package br.com.ralronex.core.config;

import java.util.Objects;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * Propriedades de um banco de dados ({@code db.<modulo>.*}).
 */
@Data
public class DBProperties {

	private String user;

	private String password;

	private String schema;

	private String url;

	private String host;

	private String server;

	private String port;

	private String db;

	private String driverClassName;

	private String validationQuery;

	private String platform;

	private String dialect;

	public void validate() {
		if (StringUtils.isBlank(user)) {
			throw new IllegalStateException("usuário (user) não informado");
		}
		if (StringUtils.isBlank(platform)) {
			throw new IllegalStateException("tipo de banco (platform) não informado");
		}
	}

	/**
	 * Verifica se está no mesmo tipo de banco e no mesmo banco (a URL sem as opções JDBC).
	 */
	public boolean hasSamePlatformAndDatabase(String otherPlatform, String otherUrl) {
		return StringUtils.equalsIgnoreCase(platform, otherPlatform)
				&& Objects.equals(StringUtils.substringBefore(url, "?"), StringUtils.substringBefore(otherUrl, "?"));
	}
}
