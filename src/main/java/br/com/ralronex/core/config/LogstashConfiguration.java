/*
 * When ralronex.logstash.enabled is set, adds an appender that ships every log event through the
 * root logger to a Logstash TCP endpoint. It runs once after construction. It builds a JSON
 * encoder tagged with the application name, starts a TCP appender with that encoder, and wraps the
 * TCP appender in a started asynchronous appender so that logging calls do not block on the
 * network. Host, port and queue size come from RalronexProperties. Events logged before this bean
 * is created are not sent.
 */
package br.com.ralronex.core.config;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.LoggerContext;

import java.net.InetSocketAddress;

import javax.annotation.PostConstruct;

import net.logstash.logback.appender.LogstashTcpSocketAppender;
import net.logstash.logback.encoder.LogstashEncoder;
import net.logstash.logback.stacktrace.ShortenedThrowableConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Classe que habilita o appender do logstash via propriedade: ralronex.logstash.enabled
 *
 */
@Configuration
@ConditionalOnProperty("ralronex.logstash.enabled")
public class LogstashConfiguration {

  protected static final String ASYNC_APPENDER_NAME = "ASYNC_LOGSTASH";

  protected static final String APPENDER_NAME = "LOGSTASH";

  private final Logger logger = LoggerFactory.getLogger(LogstashConfiguration.class);

  private final RalronexProperties properties;

  private final String appName;

  /**
   * Startup fails if spring.application.name is absent, because the placeholder has no default.
   */
  public LogstashConfiguration(RalronexProperties ralronexProperties, @Value("${spring.application.name}") String appName) {
    this.properties = ralronexProperties;
    this.appName = appName;
  }

  @PostConstruct
  public void addLogstashAppender() {
    this.logger.info("Adicionando appender do logstash . . .");

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("Parâmetros do logstash [{}]", properties.getLogstash());
    }

    // The cast requires Logback to be the SLF4J binding; otherwise it throws ClassCastException.
    LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

    LogstashEncoder logstashEncoder = this.createLogstashEncoder(appName);

    LogstashTcpSocketAppender logstashAppender = new LogstashTcpSocketAppender();
    logstashAppender.setName(APPENDER_NAME);
    logstashAppender.setContext(context);
    logstashAppender.addDestinations(new InetSocketAddress(properties.getLogstash().getHost(), properties.getLogstash().getPort()));
    logstashAppender.setEncoder(logstashEncoder);
    // The TCP appender must be started before it is wrapped, because the async appender forwards
    // events to it.
    logstashAppender.start();

    AsyncAppender asyncLogstashAppender = new AsyncAppender();
    asyncLogstashAppender.setContext(context);
    asyncLogstashAppender.setName(ASYNC_APPENDER_NAME);
    asyncLogstashAppender.setQueueSize(properties.getLogstash().getQueueSize());
    asyncLogstashAppender.addAppender(logstashAppender);
    asyncLogstashAppender.start();

    // Attaching the appender to the root logger means every logger that inherits appenders also
    // sends to Logstash.
    context.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(asyncLogstashAppender);

    this.logger.info("Finalizando configuração do logstash . . .");
  }

  private LogstashEncoder createLogstashEncoder(String appName) {
    // The name is inserted into JSON without escaping. For example, appName "orders" gives
    // {"app_name": "orders"}.
    String customFields = String.format("{\"app_name\": \"%s\"}", appName);

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("Custom fields logstash encoder [{}]", customFields);
    }

    ShortenedThrowableConverter throwableConverter = new ShortenedThrowableConverter();
    // Stack traces list the root cause first, ahead of the exceptions that wrap it.
    throwableConverter.setRootCauseFirst(true);

    LogstashEncoder logstashEncoder = new LogstashEncoder();
    logstashEncoder.setCustomFields(customFields);
    logstashEncoder.setThrowableConverter(throwableConverter);
    logstashEncoder.setCustomFields(customFields);

    return logstashEncoder;
  }
}
