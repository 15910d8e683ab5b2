/*
 * Defines the application ObjectMapper bean from a bare ObjectMapper, so only the settings in
 * MappingConverters are applied to it.
 */
package br.com.ralronex.core.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectMapperConfiguration {

  @Bean
  public ObjectMapper objectMapper() {
    return MappingConverters.configureObjectMapper(new ObjectMapper());
  }
}
