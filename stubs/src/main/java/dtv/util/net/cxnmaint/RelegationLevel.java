// Stand-in for the maker's class of this name, which cannot be had: one step of a reconnect schedule ("after a
// failure, pause this long, for this many failures, then go down to the next level").
package dtv.util.net.cxnmaint;

import java.beans.ConstructorProperties;

public class RelegationLevel {
  private final int _attempts;
  private final long _pauseMillis;

  /**
   * @param argAttempts how many consecutive failures use this pause (0 or less: all further ones); the last level
   *        of a list always applies to all further ones
   * @param argPauseMillis pause before the next attempt
   */
  @ConstructorProperties({"attempts", "pauseMillis"})
  public RelegationLevel(int argAttempts, long argPauseMillis) {
    _attempts = argAttempts;
    _pauseMillis = argPauseMillis;
  }

  public int getAttempts() {
    return _attempts;
  }

  public long getPauseMillis() {
    return _pauseMillis;
  }

  @Override
  public String toString() {
    return _attempts + "x" + _pauseMillis + "ms";
  }
}
