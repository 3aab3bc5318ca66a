// Stand-in for the maker's enum of this name, which cannot be had: the states of an action and their wire codes.
package dtv.ipc;

import org.apache.logging.log4j.Level;

/**
 * The state of an action. {@link #getNumericResult()} is the stable code sent over IPC (and added to the POS
 * application's step codes); {@link #getMessageKey()} is the translation key of the state's name.
 */
public enum ActionState {
  NEW("6", Level.DEBUG, 0),
  RUN("7", Level.DEBUG, 0),
  SUCCESS("0", Level.INFO, 1),
  WARNING("1", Level.WARN, 2),
  ERROR("2", Level.ERROR, 3),
  BYPASS("3", Level.INFO, 0),
  DISABLED("4", Level.INFO, 0),
  TERMINATE_SUCCESS("5", Level.INFO, 1);

  private final String _numericResult;
  private final Level _level;
  private final int _severity;

  ActionState(String argNumericResult, Level argLevel, int argSeverity) {
    _numericResult = argNumericResult;
    _level = argLevel;
    _severity = argSeverity;
  }

  /** @return the state of a code made by {@link #getNumericResult()}, or null for null */
  public static ActionState forNumericResult(String argNumericResult) {
    if (argNumericResult == null) {
      return null;
    }
    for (ActionState s : values()) {
      if (s._numericResult.equals(argNumericResult.trim())) {
        return s;
      }
    }
    throw new IllegalArgumentException("Unknown action state code: " + argNumericResult);
  }

  public Level getLevel() {
    return _level;
  }

  /** @return the translation key, e.g. "_actionStateTerminateSuccess" */
  public String getMessageKey() {
    StringBuilder sb = new StringBuilder("_actionState");
    for (String part : name().split("_")) {
      sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
    }
    return sb.toString();
  }

  public String getNumericResult() {
    return _numericResult;
  }

  /** @return the more severe of this and the other state (ERROR over WARNING over the rest); this on a tie */
  public ActionState worst(ActionState argOther) {
    return (argOther != null && argOther._severity > _severity) ? argOther : this;
  }
}
