// Stand-in for the maker's enum of this name, which cannot be had: what saving a data object does with its row.
package dtv.data2.access.impl;

public enum DaoState {
  /** As read from the database: nothing to save. */
  CLEAN(0),
  /** Made in memory: inserted (or updated if the row exists). */
  NEW(1),
  /** Changed or sent from elsewhere: updated, or inserted when the row is missing. */
  INSERT_OR_UPDATE(2),
  /** The row is deleted. */
  DELETED(3);

  private final int _intVal;

  DaoState(int argIntVal) {
    _intVal = argIntVal;
  }

  public int intVal() {
    return _intVal;
  }
}
