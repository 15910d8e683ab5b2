/*
 * Applies a single set of Jackson settings to an ObjectMapper and wraps the result in a Spring MVC
 * JSON converter. configureObjectMapper changes the given mapper in place and returns the same
 * instance, so callers that pass a shared mapper change it for all its users. The settings ignore
 * unknown JSON properties, omit null values, tolerate unknown filter ids, and add Optional,
 * java.time and Hibernate support.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.formatter.EloDateFormat;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.datatype.hibernate5.Hibernate5Module;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public final class MappingConverters {

  private MappingConverters() {
  }

  public static MappingJackson2HttpMessageConverter createJackson2HttpMessageConverter() {
    // Starts from Spring's builder defaults, and the custom settings are then applied on top of
    // them.
    return createJackson2HttpMessageConverter(Jackson2ObjectMapperBuilder.json().build());
  }

  public static MappingJackson2HttpMessageConverter createJackson2HttpMessageConverter(ObjectMapper objectMapper) {
    return new MappingJackson2HttpMessageConverter(configureObjectMapper(objectMapper));
  }

  public static ObjectMapper configureObjectMapper(ObjectMapper objectMapper) {
    objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    objectMapper.setFilterProvider(createFilterProvider());
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    objectMapper.registerModule(new Jdk8Module());
    objectMapper.registerModule(getJavaTimeModule());
    objectMapper.registerModule(configureHibernateModule());
    // java.util.Date values are formatted with EloDateFormat. LocalDateTime uses the ISO
    // serializer registered in getJavaTimeModule instead.
    objectMapper.setDateFormat(new EloDateFormat());

    return objectMapper;
  }

  private static Module configureHibernateModule() {
    Hibernate5Module module = new Hibernate5Module();
    // Força o carregamento de proxies lazy.
    module.enable(Hibernate5Module.Feature.FORCE_LAZY_LOADING);
    // With this feature disabled, fields marked @Transient are no longer skipped for that reason
    // and can be serialized.
    module.disable(Hibernate5Module.Feature.USE_TRANSIENT_ANNOTATION);

    return module;
  }

  private static Module getJavaTimeModule() {
    JavaTimeModule module = new JavaTimeModule();
    module.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ISO_DATE_TIME));
    return module;
  }

  private static SimpleFilterProvider createFilterProvider() {
    SimpleFilterProvider simpleFilterProvider = new SimpleFilterProvider();
    // A @JsonFilter id with no registered filter does not cause an error during serialization.
    simpleFilterProvider.setFailOnUnknownId(false);

    return simpleFilterProvider;
  }
}
