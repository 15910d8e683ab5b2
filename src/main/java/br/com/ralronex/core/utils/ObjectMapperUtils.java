/*
 * Deserialises a JSON string into the given type with a caller-supplied Jackson mapper; parse
 * errors escape unchecked through @SneakyThrows.
 */
package br.com.ralronex.core.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import lombok.SneakyThrows;

public final class ObjectMapperUtils {

  private ObjectMapperUtils() {
  }

  @SneakyThrows
  public static <T> T read(ObjectMapper objectMapper, String value, Class<T> typeOf) {
    // Rejects null up front with an explicit message.
    if (Objects.isNull(value)) {
      throw new IllegalArgumentException("Null value");
    }

    return objectMapper.readValue(value, typeOf);
  }

}
