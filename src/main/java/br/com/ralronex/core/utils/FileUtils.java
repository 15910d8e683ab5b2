/*
 * Loads a classpath resource through Guava and returns its whole content decoded as UTF-8, turning
 * read failures into an unchecked FileReadException.
 */
package br.com.ralronex.core.utils;

import br.com.ralronex.core.exception.FileReadException;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

  private FileUtils() {
  }

  public static String readResourceAsString(String resourceName) {
    // Throws IllegalArgumentException when no resource with this name is on the classpath, before
    // any read is tried.
    URL resource = Resources.getResource(resourceName);
    try {
      return Resources.toString(resource, Charsets.UTF_8);
    } catch (IOException e) {
      LOGGER.error("Erro ao ler resource {} => {} ", resource, e.getMessage(), e);
      throw new FileReadException("Erro ao ler resource: " + resourceName, e);
    }
  }

}
