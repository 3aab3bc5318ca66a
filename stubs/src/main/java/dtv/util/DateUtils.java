// Stand-in for the maker's class of this name, which cannot be had: ISO-8601 parsing/formatting and date arithmetic.
package dtv.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;

/** Date helpers. */
public final class DateUtils {
  /** Date, then optionally 'T' or ' ' and a time, then optionally an offset (Z, +hh, +hhmm, +hh:mm). */
  private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_LOCAL_DATE)
      .optionalStart().optionalStart().appendLiteral('T').optionalEnd().optionalStart().appendLiteral(' ').optionalEnd()
      .append(DateTimeFormatter.ISO_LOCAL_TIME).optionalStart().appendPattern("[XXX][XX][X]").optionalEnd().optionalEnd()
      .toFormatter();
  private static final DateTimeFormatter ISO_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  private DateUtils() {}

  /** The current time. */
  public static Date getNewDate() {
    return new Date();
  }

  /**
   * Parses an ISO-8601 date or date-time; without an offset the local zone applies, a date alone means midnight.
   * Null or blank gives null; other bad text throws IllegalArgumentException.
   */
  public static Date parseIso(String argText) {
    if (argText == null || argText.trim().isEmpty()) {
      return null;
    }
    try {
      TemporalAccessor t = ISO.parseBest(argText.trim(), OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
      if (t instanceof OffsetDateTime) {
        return Date.from(((OffsetDateTime) t).toInstant());
      }
      LocalDateTime ldt = t instanceof LocalDateTime ? (LocalDateTime) t : ((LocalDate) t).atStartOfDay();
      return Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
    }
    catch (RuntimeException ex) {
      throw new IllegalArgumentException("Not an ISO-8601 date: " + argText, ex);
    }
  }

  /** ISO-8601 date-time with milliseconds and the local offset; null gives null. */
  public static String formatIsoDateTime(Date argDate) {
    return argDate == null ? null : ISO_OUT.format(argDate.toInstant().atZone(ZoneId.systemDefault()));
  }

  /** The date moved by an amount of the given unit (negative goes back). */
  public static Date dateAdd(CalendarField argField, int argAmount, Date argDate) {
    Calendar c = Calendar.getInstance();
    c.setTime(argDate);
    c.add(argField.getCalendarField(), argAmount);
    return c.getTime();
  }
}
