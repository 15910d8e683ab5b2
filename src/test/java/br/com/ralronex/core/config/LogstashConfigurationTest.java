/*
 * Checks that, with logstash enabled, LogstashConfiguration sends log events as JSON lines over
 * TCP to the configured host and port, with the application name in app_name. A local ServerSocket
 * on a free port takes the place of the Logstash server, and the appender is removed at the end.
 */
package br.com.ralronex.core.config;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.LoggerContext;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class LogstashConfigurationTest {

	@EnableConfigurationProperties(RalronexProperties.class)
	static class Properties {
	}

	@Test
	void logEventsReachTheLogstashPortAsJson() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// Applies to accept, which fails after ten seconds instead of waiting forever when no
			// connection arrives.
			server.setSoTimeout(10000);
			new ApplicationContextRunner().withUserConfiguration(Properties.class, LogstashConfiguration.class)
					.withPropertyValues("ralronex.logstash.enabled=true", "ralronex.logstash.host=localhost",
							"ralronex.logstash.port=" + server.getLocalPort(), "spring.application.name=example")
					.run(context -> {
						Logger logger = LoggerFactory.getLogger(LogstashConfigurationTest.class);
						try (Socket socket = server.accept();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
							logger.error("evento para o logstash");
							String line = reader.readLine();
							// Earlier lines may hold other events, so lines are skipped until the
							// test message appears.
							while (!line.contains("evento para o logstash")) {
								line = reader.readLine();
							}
							assertThat(line).startsWith("{").contains("\"app_name\":\"example\"");
						} finally {
							ch.qos.logback.classic.Logger root = ((LoggerContext) LoggerFactory.getILoggerFactory())
									.getLogger(Logger.ROOT_LOGGER_NAME);
							// The appender hangs on the root logger, so it is stopped and detached
							// to keep it from sending to a closed socket after this test.
							root.getAppender(LogstashConfiguration.ASYNC_APPENDER_NAME).stop();
							root.detachAppender(LogstashConfiguration.ASYNC_APPENDER_NAME);
						}
					});
		}
	}
}
