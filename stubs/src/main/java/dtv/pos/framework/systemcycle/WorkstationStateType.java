// Stand-in for the maker's enum of this name, which cannot be had: open/closed state of a register.
package dtv.pos.framework.systemcycle;

/** Whether a workstation is open for business. */
public enum WorkstationStateType {
  OPEN, CLOSED;

  /** @return the state of that name (case ignored), or null when unknown */
  public static WorkstationStateType forName(String argName) {
    for (WorkstationStateType type : values()) {
      if (type.name().equalsIgnoreCase(argName == null ? null : argName.trim())) {
        return type;
      }
    }
    return null;
  }
}
