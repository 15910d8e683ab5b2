/*
 * Binds the ralronex.* settings for the log shipping connection and for report limits, with
 * defaults used when a key is absent.
 */
package br.com.ralronex.core.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Propriedades {@code ralronex.*} do core.
 */
@Data
@ConfigurationProperties("ralronex")
public class RalronexProperties {

	/**
	 * Final nested instances are filled in place by binding, so ralronex.logstash.port=6000
	 * changes only that field and keeps the other defaults.
	 */
	private final Logstash logstash = new Logstash();

	private final Report report = new Report();

	@Data
	public static class Logstash {

		private String host = "localhost";

		private int port = 5000;

		private int queueSize = 512;
	}

	@Data
	public static class Report {

		private Integer maximoRegistros = 1000;

		private Integer maximoColunas = 10;
	}
}
