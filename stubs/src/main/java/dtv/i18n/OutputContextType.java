// Stand-in for the maker's enum of this name, which cannot be had: where formatted text is shown.
package dtv.i18n;

/** Where formatted text is shown. */
public enum OutputContextType {
  DEFAULT;
}
