// Stand-in for the maker's enum of this name, which cannot be had: calendar units used for date arithmetic.
package dtv.util;

import java.util.Calendar;

/** Calendar units, each tied to its {@link Calendar} field. */
public enum CalendarField {
  MILLISECOND(Calendar.MILLISECOND), SECOND(Calendar.SECOND), MINUTE(Calendar.MINUTE), HOUR(Calendar.HOUR_OF_DAY),
  DAY(Calendar.DAY_OF_MONTH), WEEK(Calendar.WEEK_OF_YEAR), MONTH(Calendar.MONTH), YEAR(Calendar.YEAR);

  private final int _calendarField;

  CalendarField(int argCalendarField) {
    _calendarField = argCalendarField;
  }

  /** The matching {@link Calendar} field constant. */
  public int getCalendarField() {
    return _calendarField;
  }
}
