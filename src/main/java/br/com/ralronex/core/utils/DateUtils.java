/*
 * Date helpers that convert, format and compare dates. Some are anchored to the America/Sao_Paulo
 * zone and others to the JVM default zone, so mixing them can shift a date by the difference
 * between the two zones.
 */
package br.com.ralronex.core.utils;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;

public final class DateUtils {

    private static final int PRIMEIRO_DIA_DO_MES = 1;

    public static final String PATTERN_BR = "dd/MM/yyyy";

    public static final String PATTERN_DEFAULT = "yyyy-MM-dd";

    private static final ZoneId ZONE_ID_SAO_PAULO = ZoneId.of("America/Sao_Paulo");

    public static final TimeZone TIMEZONE_SAO_PAULO = TimeZone.getTimeZone(ZONE_ID_SAO_PAULO);

    private DateUtils() {}

    /**
     * Needs a full ISO date-time with a time and an offset or zone; a bare date throws
     * DateTimeParseException, and the calendar keeps the parsed zone.
     */
    public static GregorianCalendar calendarFromISO(String isoDate) {
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(isoDate, DateTimeFormatter.ISO_DATE_TIME);
        return GregorianCalendar.from(zonedDateTime);
    }

    /**
     * Keeps only the calendar date in its parsed zone, then returns midnight of that date in Sao
     * Paulo, so the time of day is discarded.
     */
    public static Date dateFromISO(String isoDate) {
        GregorianCalendar calendar = calendarFromISO(isoDate);
        Instant instant = calendar.toZonedDateTime().toLocalDate().atStartOfDay()
            .atZone(ZONE_ID_SAO_PAULO)
            .toInstant();

        return Date.from(instant);
    }

    /**
     * Reorders dd/MM/yyyy into yyyy-MM-dd by splitting on slashes, without padding or validation.
     * Text with no slash, or whose first slash is at index zero, is returned unchanged, and fewer
     * than three parts throws ArrayIndexOutOfBoundsException.
     */
    public static String dateBRToISO(String data) {
        String dataStr = data;
        if (data.indexOf('/') > 0) {
            String[] partes = data.split("/");
            dataStr = partes[2] + "-" + partes[1] + "-" + partes[0];
        }
        return dataStr;
    }

    /**
     * Midnight of today's Sao Paulo date, whatever the JVM zone is.
     */
    public static Date getCurrentDate() {
        return Date.from(LocalDate.now(ZONE_ID_SAO_PAULO).atStartOfDay().atZone(ZONE_ID_SAO_PAULO).toInstant());
    }

    /**
     * The month is one-based and shifted to Calendar's zero-based field. Milliseconds are cleared
     * so that equal inputs give equal dates, and the lenient calendar rolls out-of-range values
     * into the next unit.
     */
    public static Date getDateTimeFrom(int year, int month, int day, int hour, int minute, int second) {
        final Calendar cal = new GregorianCalendar(TIMEZONE_SAO_PAULO);

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static Date getDateFrom(int year, int month, int day) {
        return getDateTimeFrom(year, month, day, 0, 0, 0);
    }

    /**
     * Uses the JVM default zone, not Sao Paulo, and drops fractions of a second.
     */
    public static LocalDateTime getLocalDateTimeNow() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class is not thread-safe; null
     * yields an empty string.
     */
    public static String formatDate(String pattern, Date date) {
        if(Objects.isNull(date))
            return "";

        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDateBr(Date date) {
        return formatDate(PATTERN_BR, date);
    }

    public static String formatDateBr(LocalDate date) {
        if (Objects.isNull(date))
            return "";

        return date.format(DateTimeFormatter.ofPattern(PATTERN_BR));
    }

    /**
     * Gives the short pt-BR month name, a slash and the full year; null yields an empty string.
     */
    public static String formatDateMouthYearBr(LocalDate date) {
        if (Objects.isNull(date))
            return "";
        return date.getMonth().getDisplayName(TextStyle.SHORT, new Locale("pt", "BR")) + "/" + date.getYear();
    }

    /**
     * Midnight in the JVM default zone, unlike getDateFrom, which uses Sao Paulo; null throws
     * NullPointerException.
     */
    public static Date fromLocalDate(LocalDate date){
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Returns null unless NumberUtils.isBiggerThanZero accepts both arguments; a month above 12
     * still reaches LocalDate.of and throws DateTimeException.
     */
    public static LocalDate firstDayOfMonth(int month, int year) {
        if(NumberUtils.isBiggerThanZero(month) &&
            NumberUtils.isBiggerThanZero(year))
            return LocalDate.of(year, month, PRIMEIRO_DIA_DO_MES);

        return null;
    }

    public static LocalDate firstDayOfMonth(LocalDate data) {
        if(Objects.isNull(data))
            return null;

        return LocalDate.of(data.getYear(), data.getMonth(), PRIMEIRO_DIA_DO_MES);
    }

    /**
     * YearMonth supplies the month length, so February gives 29 in a leap year and 28 otherwise;
     * the null and range rules match firstDayOfMonth.
     */
    public static LocalDate lastDayOfMonth(int month, int year) {
        if(NumberUtils.isBiggerThanZero(month) && NumberUtils.isBiggerThanZero(year)) {
            int ultimoDiaDoMes = YearMonth.of(year, month).lengthOfMonth();
            return LocalDate.of(year, month, ultimoDiaDoMes);
        }

        return null;
    }

    /**
     * Reads the date in the JVM default zone, so near midnight it can differ from the Sao Paulo
     * date.
     */
    public static LocalDate toLocalDate(Date data) {
        return data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static boolean isBeforeOrEquals(LocalDate dataInicial, LocalDate dataFinal) {
        return dataInicial.isBefore(dataFinal) || dataInicial.isEqual(dataFinal);
    }

    public static boolean isAfterOrEquals(LocalDate dataInicial, LocalDate dataFinal) {
        return dataInicial.isAfter(dataFinal) || dataInicial.isEqual(dataFinal);
    }

    /**
     * Both ends are inclusive, so a reference equal to either bound counts as between; any null
     * argument throws NullPointerException.
     */
    public static boolean isBetween(LocalDate dataReferencia, LocalDate dataInicial, LocalDate dataFinal) {
        return isAfterOrEquals(dataReferencia, dataInicial) && isBeforeOrEquals(dataReferencia, dataFinal);
    }

    public static boolean isSameMonthAndYear(LocalDate dateRef, LocalDate dateCompare) {
        return dateRef.getMonthValue() == dateCompare.getMonthValue() && dateRef.getYear() == dateCompare.getYear();
    }

    /**
     * Null, or a value outside 1 to 12, gives an empty string. Otherwise the result is the full
     * pt-BR month name with its first letter capitalised, so 3 gives Março.
     */
    public static String getMonthName(Integer mes) {
        return Optional.ofNullable(mes)
            .filter(m -> m >= Month.JANUARY.getValue() && m <= Month.DECEMBER.getValue())
            .map(m -> Month.of(mes).getDisplayName(TextStyle.FULL, new Locale("pt", "BR")))
            .map(org.apache.commons.lang.StringUtils::capitalize)
            .orElse("");
    }

}
