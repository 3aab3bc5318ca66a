// Stand-in for the maker's class of this name, which cannot be had: application types and the store number.
package dtv.util.common;

/** Shared constants. */
public final class CommonConstants {
  /** System property holding the store (retail location) number. */
  public static final String RETAIL_LOCATION_PROPERTY = "dtv.location.storeNumber";

  private CommonConstants() {}

  /** The store number from the system property {@value #RETAIL_LOCATION_PROPERTY}; null when unset or not a number. */
  public static Integer getRetailLocationId() {
    return Integer.getInteger(RETAIL_LOCATION_PROPERTY);
  }

  /** Kinds of POS application. */
  public enum ApplicationType {
    DESKTOP, NEW_DESKTOP, MOBILE, MOBILE_SERVER
  }
}
