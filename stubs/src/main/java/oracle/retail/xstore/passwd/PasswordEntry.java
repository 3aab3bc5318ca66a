// Stand-in for the maker's class of this name, which cannot be had: one immutable line of the passwds file.
package oracle.retail.xstore.passwd;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * One user of the passwds file. In the file a user is the line
 * {@code <login id>=<hash>;<employee id>;<effective date>;<role>,<role>;<locked until>}, dates as ISO-8601
 * instants (or {@code yyyy-MM-dd}), empty fields allowed except the hash.
 */
public final class PasswordEntry implements IUserDetails {

  private final String _user;
  private final String _employeeId;
  private final String _hash;
  private final Date _effectiveDate;
  private final String[] _roles;
  private final Date _lockedUntil;

  private PasswordEntry(Builder argBuilder) {
    _user = argBuilder._user;
    _employeeId = argBuilder._employeeId;
    _hash = argBuilder._hash;
    _effectiveDate = copy(argBuilder._effectiveDate);
    _roles = argBuilder._roles == null ? new String[0] : argBuilder._roles.clone();
    _lockedUntil = copy(argBuilder._lockedUntil);
  }

  /** @return a copy of this entry locked until the given time */
  public PasswordEntry lockUser(Date argUntil) {
    return toBuilder().setLockedUntil(argUntil).build();
  }

  public Builder toBuilder() {
    return new Builder().setUser(_user).setEmployeeId(_employeeId).setPasswordHash(_hash)
        .setEffectiveDate(_effectiveDate).setRoles(_roles).setLockedUntil(_lockedUntil);
  }

  @Override
  public Date getExpiration() {
    return getExpiration(null);
  }

  @Override
  public Date getExpiration(Integer argValidDays) {
    if (_effectiveDate == null || argValidDays == null || argValidDays < 1) {
      return null;
    }
    return new Date(_effectiveDate.getTime() + TimeUnit.DAYS.toMillis(argValidDays));
  }

  @Override
  public String getHash() {
    return _hash;
  }

  @Override
  public String[] getRoles() {
    return _roles.clone();
  }

  @Override
  public String getUser() {
    return _user;
  }

  public String getEmployeeId() {
    return _employeeId;
  }

  public Date getEffectiveDate() {
    return copy(_effectiveDate);
  }

  public Date getLockedUntil() {
    return copy(_lockedUntil);
  }

  @Override
  public boolean isLockedOut() {
    return _lockedUntil != null && _lockedUntil.getTime() > System.currentTimeMillis();
  }

  @Override
  public boolean equals(Object argOther) {
    if (!(argOther instanceof PasswordEntry)) {
      return false;
    }
    PasswordEntry o = (PasswordEntry) argOther;
    return Objects.equals(_user, o._user) && Objects.equals(_employeeId, o._employeeId)
        && Objects.equals(_hash, o._hash) && Objects.equals(_effectiveDate, o._effectiveDate)
        && Arrays.equals(_roles, o._roles) && Objects.equals(_lockedUntil, o._lockedUntil);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_user, _employeeId, _hash, _effectiveDate, _lockedUntil) * 31 + Arrays.hashCode(_roles);
  }

  @Override
  public String toString() {
    return "PasswordEntry[" + _user + "]";
  }

  /** @return the value of this entry's line in the file */
  String format() {
    return nullToEmpty(_hash) + ';' + nullToEmpty(_employeeId) + ';' + fmt(_effectiveDate) + ';' + String.join(",", _roles) + ';'
        + fmt(_lockedUntil);
  }

  static PasswordEntry parse(String argUser, String argValue)
      throws IOException {
    String[] f = argValue.split(";", -1);
    if (f.length != 5 || f[0].trim().isEmpty()) {
      throw new IOException("Malformed passwds entry for user " + argUser);
    }
    String roles = f[3].trim();
    return new Builder().setUser(argUser).setPasswordHash(f[0].trim()).setEmployeeId(blankToNull(f[1]))
        .setEffectiveDate(parseDate(f[2], argUser)).setRoles(roles.isEmpty() ? null : roles.split("\\s*,\\s*"))
        .setLockedUntil(parseDate(f[4], argUser)).build();
  }

  private static Date parseDate(String argText, String argUser)
      throws IOException {
    String s = argText.trim();
    try {
      if (s.isEmpty()) {
        return null;
      }
      return s.length() == 10 ? Date.from(LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant())
          : Date.from(Instant.parse(s));
    }
    catch (DateTimeParseException ex) {
      throw new IOException("Malformed date '" + s + "' for user " + argUser, ex);
    }
  }

  private static String fmt(Date argDate) {
    return argDate == null ? "" : argDate.toInstant().toString();
  }

  private static String nullToEmpty(String argValue) {
    return argValue == null ? "" : argValue;
  }

  private static String blankToNull(String argValue) {
    return argValue.trim().isEmpty() ? null : argValue.trim();
  }

  private static Date copy(Date argDate) {
    return argDate == null ? null : new Date(argDate.getTime());
  }

  /** Builds entries. */
  public static class Builder {
    private String _user;
    private String _employeeId;
    private String _hash;
    private Date _effectiveDate;
    private String[] _roles;
    private Date _lockedUntil;

    public Builder setUser(String argUser) {
      _user = argUser;
      return this;
    }

    public Builder setEmployeeId(String argEmployeeId) {
      _employeeId = argEmployeeId;
      return this;
    }

    public Builder setPasswordHash(String argHash) {
      _hash = argHash;
      return this;
    }

    /** @param argDate when the password was set; expiry counts from it */
    public Builder setEffectiveDate(Date argDate) {
      _effectiveDate = argDate;
      return this;
    }

    public Builder setRoles(String... argRoles) {
      _roles = argRoles;
      return this;
    }

    public Builder setLockedUntil(Date argDate) {
      _lockedUntil = argDate;
      return this;
    }

    public PasswordEntry build() {
      return new PasswordEntry(this);
    }
  }
}
