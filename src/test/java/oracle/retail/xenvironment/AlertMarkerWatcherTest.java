/*
 * Checks that creating a marker file in the running test engine's marker folder adds that alert
 * name to the alert data, and deleting the file removes it again. The test polls because the
 * watcher reacts some time after the file changes.
 */
package oracle.retail.xenvironment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.function.BooleanSupplier;

import oracle.retail.xenvironment.webui.Alerts;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job: an alert marker created or deleted in the marker directory raises or clears the alert. */
class AlertMarkerWatcherTest {

  private static boolean waitFor(BooleanSupplier argCondition) throws InterruptedException {
    // Polls up to 100 times at 100 ms, about 10 seconds, then checks once more so the result
    // reflects the last state.
    for (int i = 0; i < 100 && !argCondition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    return argCondition.getAsBoolean();
  }

  @Test
  void alertFollowsItsMarkerFile() throws Exception {
    Alerts alerts = TestEngine.bean(Alerts.class);
    File marker = TestEngine.file("marker/DISK_SPACE_LOW");
    FileUtils.writeStringToFile(marker, "disk nearly full", "UTF-8");
    assertTrue(waitFor(() -> alerts.getAlertData().containsKey("DISK_SPACE_LOW")));
    marker.delete();
    assertTrue(waitFor(() -> !alerts.getAlertData().containsKey("DISK_SPACE_LOW")));
    assertFalse(alerts.getAlertData().containsKey("NOT_AN_ALERT"));
  }
}
