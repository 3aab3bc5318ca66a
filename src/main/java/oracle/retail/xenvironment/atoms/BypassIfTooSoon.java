/*
 * Rate-limits by id, returning bypass when fewer than minimum_gap seconds have passed since the
 * last allowed run with the same id. Otherwise it records the current time and returns success.
 * Times live only in a static in-memory map, so they are shared by every instance in the JVM and
 * lost on restart.
 */
package oracle.retail.xenvironment.atoms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import oracle.retail.xenvironment.action.ActionResult;

import org.apache.commons.lang3.time.DateFormatUtils;

public class BypassIfTooSoon extends Atom {

  public final static String MINIMUM_GAP = "minimum_gap";
  public final static String ID = "id";

  /**
   * An id with no entry reads as 0, the epoch, so its first run passes for any realistic gap.
   */
  private static Map<String, Long> LAST_RUN_CACHE = new ConcurrentHashMap<>();

  @Override
  protected synchronized ActionResult runAtomImpl() {
    final String id = getId();
    final int minimumGapSeconds = getMinimumGapSeconds();
    final long minimumGapMillis = TimeUnit.SECONDS.toMillis(minimumGapSeconds);

    final long lastRun = LAST_RUN_CACHE.getOrDefault(id, 0L);
    // For a gap of 300 s the window is 300000 ms. If the last run was at T, a call at T+120000 is
    // bypassed, while one at exactly T+300000 continues because the test is strictly greater.
    final long nextAllowedRun = lastRun + minimumGapMillis;
    final long currentTimeMillis = System.currentTimeMillis();
    final String lastRunString = toDateString(lastRun);
    final String nextAllowedRunString = toDateString(nextAllowedRun);

    if (nextAllowedRun > currentTimeMillis) {
      return ActionResult.bypass("Last run for " + id + " was at " + lastRunString
          + ". Next continue will be allowed at " + nextAllowedRunString + ".");
    }

    // Only continuing runs update the cache, so repeated bypassed calls do not push the window
    // forward.
    LAST_RUN_CACHE.put(id, currentTimeMillis);
    return ActionResult
        .success("Continuing. Next run will be allowed in " + minimumGapSeconds + " seconds at "
            + toDateString(System.currentTimeMillis() + minimumGapMillis) + ".");
  }

  @Override
  protected void validateConfigs() {
    assertSet(MINIMUM_GAP);
    assertSet(ID);
  }

  private String getId() {
    return config().get(ID);
  }

  private int getMinimumGapSeconds() {
    return config().integer(MINIMUM_GAP);
  }

  private String toDateString(long argTimeMillis) {
    // Formats as yyyy-MM-dd'T'HH:mm:ss in the default time zone; an id with no entry shows the
    // epoch date.
    return DateFormatUtils.ISO_8601_EXTENDED_DATETIME_FORMAT.format(argTimeMillis);
  }
}
