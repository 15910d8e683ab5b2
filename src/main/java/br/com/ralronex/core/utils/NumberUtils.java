/*
 * Small numeric helpers: positivity and range checks, string-to-long parsing, and BigDecimal
 * scaling with a default of two decimal places, where null is returned as zero.
 */
package br.com.ralronex.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public final class NumberUtils {

  private static final int DEFAULT_SCALE = 2;

  private NumberUtils() {
  }

  public static Boolean isBiggerThanZero(Number value) {
    return value != null && value.doubleValue() > 0;
  }

  public static long toLong(String text) {
    // Commons Lang returns 0 for null or unparsable text instead of throwing.
    return org.apache.commons.lang.math.NumberUtils.toLong(text);
  }

  public static BigDecimal formatBigDecimal(BigDecimal valor, Integer scale) {
    if (Objects.nonNull(valor)) {
      // HALF_EVEN rounds ties to the even neighbour: 2.345 becomes 2.34 and 2.355 becomes 2.36.
      return valor.setScale(scale, RoundingMode.HALF_EVEN);
    } else {
      return BigDecimal.ZERO.setScale(scale);
    }
  }

  public static BigDecimal formatBigDecimal(BigDecimal valor) {
    return formatBigDecimal(valor, DEFAULT_SCALE);
  }

  public static BigDecimal formatBigDecimalRound(BigDecimal valor) {
    if (Objects.nonNull(valor)) {
      return valor.setScale(DEFAULT_SCALE, RoundingMode.HALF_EVEN);
    } else {
      return BigDecimal.ZERO.setScale(DEFAULT_SCALE);
    }
  }

  public static BigDecimal fromInt(int value) {
    return formatBigDecimal(new BigDecimal(value));
  }

  public static double truncate(double value, int places) {
    // Going through Double.toString keeps the short decimal form; DOWN cuts toward zero, so 1.999
    // with 2 places gives 1.99 and -1.999 gives -1.99.
    return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.DOWN).doubleValue();
  }

  public static boolean isBetween(Long value, Long min, Long max) {
    // Both bounds are inclusive. A null argument fails on unboxing with NullPointerException.
    return (value >= min && value <= max);
  }

}
