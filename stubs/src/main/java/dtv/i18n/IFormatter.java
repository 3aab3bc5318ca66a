// Stand-in for the maker's interface of this name, which cannot be had: formats a value for display.
package dtv.i18n;

import java.util.Locale;

/** Formats a value for display; null gives "". */
public interface IFormatter {
  String format(Object argValue, OutputContextType argContext, Locale argLocale);
}
