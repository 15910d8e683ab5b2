/*
 * Adds an ETag filter that computes ETags from response bodies, and sets multipart upload limits.
 */
package br.com.ralronex.core.config;

import javax.servlet.MultipartConfigElement;

import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;
import org.springframework.web.filter.ShallowEtagHeaderFilter;

@Configuration
public class WebConfiguration {

  @Bean
  public ShallowEtagHeaderFilter shallowEtagHeaderFilter() {
    return new ShallowEtagHeaderFilter();
  }

  /**
   * Compares the bound properties with a freshly built MultipartProperties to detect user
   * settings. If either limit differs from its default, the user's full configuration is used.
   * Otherwise uploads allow up to 100 MB per file and 150 MB per request. A value set explicitly
   * to the default counts as not configured.
   */
  @Bean
  MultipartConfigElement multipartConfigElement(MultipartProperties properties) {
    DataSize maxFileSize = DataSize.ofMegabytes(100L);
    DataSize requestSize = DataSize.ofMegabytes(150L);

    MultipartProperties springDefaults = new MultipartProperties();
    boolean maxFileSizeConfigured = !properties.getMaxFileSize().equals(springDefaults.getMaxFileSize());
    boolean maxRequestSizeConfigured = !properties.getMaxRequestSize().equals(springDefaults.getMaxRequestSize());
    if (maxFileSizeConfigured || maxRequestSizeConfigured) {
      return properties.createMultipartConfig();
    }

    // Por padrão, aumenta o tamanho máximo do arquivo e do request. Usuário pode alterar depois.
    MultipartConfigFactory factory = new MultipartConfigFactory();
    factory.setMaxFileSize(maxFileSize);
    factory.setMaxRequestSize(requestSize);
    return factory.createMultipartConfig();
  }

}
