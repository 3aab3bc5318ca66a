// Stand-in for a formatter of the maker's i18n library, which cannot be had: locale date/time formatting with java.text styles.
package dtv.i18n;

import java.text.DateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates and times in the locale's style. Styles are FULL, LONG, MEDIUM, SHORT or NONE, e.g.
 * bean {@code dateMediumFormatter} = ("MEDIUM", "NONE"), {@code timeShortFormatter} = ("NONE",
 * "SHORT"), {@code dateTimeFormatter} = ("MEDIUM", "SHORT").
 */
public class DateFormatter implements IFormatter {
  private final int _dateStyle;
  private final int _timeStyle;

  public DateFormatter(String argDateStyle, String argTimeStyle) {
    _dateStyle = style(argDateStyle);
    _timeStyle = style(argTimeStyle);
  }

  @Override
  public String format(Object argValue, OutputContextType argContext, Locale argLocale) {
    Date date;
    if (argValue == null) {
      return "";
    }
    else if (argValue instanceof Date) {
      date = (Date) argValue;
    }
    else if (argValue instanceof Calendar) {
      date = ((Calendar) argValue).getTime();
    }
    else if (argValue instanceof TemporalAccessor) {
      date = Date.from(toZoned((TemporalAccessor) argValue).toInstant());
    }
    else {
      return String.valueOf(argValue);
    }
    Locale locale = argLocale == null ? Locale.getDefault() : argLocale;
    DateFormat df;
    if (_timeStyle < 0) {
      df = DateFormat.getDateInstance(_dateStyle < 0 ? DateFormat.MEDIUM : _dateStyle, locale);
    }
    else if (_dateStyle < 0) {
      df = DateFormat.getTimeInstance(_timeStyle, locale);
    }
    else {
      df = DateFormat.getDateTimeInstance(_dateStyle, _timeStyle, locale);
    }
    return df.format(date);
  }

  private static ZonedDateTime toZoned(TemporalAccessor argValue) {
    if (argValue instanceof java.time.LocalDate) {
      return ((java.time.LocalDate) argValue).atStartOfDay(ZoneId.systemDefault());
    }
    if (argValue instanceof java.time.LocalDateTime) {
      return ((java.time.LocalDateTime) argValue).atZone(ZoneId.systemDefault());
    }
    if (argValue instanceof java.time.Instant) {
      return ((java.time.Instant) argValue).atZone(ZoneId.systemDefault());
    }
    return ZonedDateTime.from(argValue);
  }

  private static int style(String argStyle) {
    switch (argStyle == null ? "NONE" : argStyle.trim().toUpperCase()) {
      case "FULL":
        return DateFormat.FULL;
      case "LONG":
        return DateFormat.LONG;
      case "MEDIUM":
        return DateFormat.MEDIUM;
      case "SHORT":
        return DateFormat.SHORT;
      default:
        return -1;
    }
  }
}
