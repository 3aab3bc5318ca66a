// Stand-in for the maker's class of this name, which cannot be had: a checked range of workstation ids.
package dtv.util;

/** An inclusive range of workstation ids. */
public class WorkstationIdRange {
  private final int _start;
  private final int _end;

  /** @throws IllegalStateException when a bound is missing or negative, or start is after end */
  public WorkstationIdRange(Integer argStart, Integer argEnd) {
    if (argStart == null || argEnd == null) {
      throw new IllegalStateException("Workstation id range needs a start and an end: " + argStart + ".." + argEnd);
    }
    if (argStart < 0 || argStart > argEnd) {
      throw new IllegalStateException("Invalid workstation id range " + argStart + ".." + argEnd);
    }
    _start = argStart;
    _end = argEnd;
  }

  public int getWorkstationIdStart() {
    return _start;
  }

  public int getWorkstationIdEnd() {
    return _end;
  }

  public boolean contains(int argId) {
    return argId >= _start && argId <= _end;
  }

  @Override
  public String toString() {
    return _start + ".." + _end;
  }
}
