/*
 * Builds fragments of SQL text to append to a query. Each filter returns a clause starting with "
 * AND " or " ORDER BY ", or an empty string when its input is missing, so callers can concatenate
 * them without checks. Values go in as quoted literals passed through escapeLiteral, while field
 * names are inserted as given.
 */
package br.com.ralronex.core.utils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

public final class SqlUtils {

  private SqlUtils() {
  }

  public static String filterBetween(String field, String firstName, String lastName) {
    // field must not be null; the bounds are named parameters that the caller binds, not inline
    // values.
    if (!field.isEmpty()) {
      return String.format(" AND %s BETWEEN :%s AND :%s", field, firstName, lastName);
    }
    return "";
  }

  public static String filterOrderBy(String field) {
    if (field != null) {
      return String.format(" ORDER BY %s", field);
    }
    return "";
  }

  public static String filterAndWithIn(List<?> values, String field) {
    if (values == null || values.isEmpty()) {
      return "";
    }

    // Null elements are dropped and each value is quoted, so [1, "a'b"] gives AND f IN
    // ('1','a''b').
    String result = values
      .stream()
      .filter(Objects::nonNull)
      .map(s -> String.format("'%s'", escapeLiteral(s.toString())))
      .collect(Collectors.joining(","));

    return String.format(
        " AND %s IN (%s)",
        field, result);
  }

  public static String filterAndWithEqual(String value, String field) {

    if (value == null || value.isEmpty() || field == null || field.isEmpty()) {
      return "";
    }

    return String.format(
        " AND %s = '%s'",
        field, escapeLiteral(value));
  }

  public static String filterAndWithLike(String value, String field) {
    if (value == null || value.isEmpty() || field == null || field.isEmpty()) {
      return "";
    }

    // The value is wrapped in % on both sides, so it matches anywhere in the column.
    return " AND "
        + field
        + " LIKE '%"
        + escapeLiteral(value)
        + "%'";
  }

  public static String filterAndWithLikeUpperCase(String value, String field) {
    if (value == null || value.isEmpty() || field == null || field.isEmpty()) {
      return "";
    }

    // Upper-casing both the column and the value with pt-BR rules makes the match
    // case-insensitive.
    return " AND UPPER("
        + field
        + ") LIKE '%"
        + escapeLiteral(value.toUpperCase(LocaleUtils.PT_BR))
        + "%'";
  }

  public static String filterAndWithEqualLong(Long value, String field) {
    if (value != null) {
      // The number is compared as a quoted literal, so 42 gives AND f = '42'.
      return filterAndWithEqual(value.toString(), field);
    }

    return "";
  }

  public static String filterIsNotNullValue(String field) {
    if (field == null || field.isEmpty()) {
      return "";
    }
    return String.format(" AND %s IS NOT NULL", field);
  }

  // Doubles single quotes so the value cannot close the SQL string literal
  private static String escapeLiteral(String value) {
    return value.replace("'", "''");
  }
}
