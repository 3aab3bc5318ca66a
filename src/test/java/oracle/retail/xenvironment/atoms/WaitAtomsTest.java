/*
 * Checks the wait atoms by starting the awaited change on a delayed thread while the waiting
 * action runs on the test thread. Each test starts from an empty at folder. A wait action ends in
 * SUCCESS only if the change comes within its limit, so the 1.5 s delay in later must stay shorter
 * than the waits set for the ta* actions.
 */
package oracle.retail.xenvironment.atoms;

import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.atoms.FileAtomsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import oracle.retail.xenvironment.LockedActions;
import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The wait atoms run as actions, with the awaited change made meanwhile. */
class WaitAtomsTest {

  /** Runs the step 1.5 s from now, in another thread. */
  static void later(Runnable argStep) {
    // Uses the common pool behind a 1500 ms delayed executor, and the future is not kept.
    CompletableFuture.runAsync(argStep, CompletableFuture.delayedExecutor(1500, TimeUnit.MILLISECONDS));
  }

  @BeforeEach
  void setUp() throws IOException {
    TestEngine.clean("at");
  }

  @Test
  void waitForFileToExist() {
    // The marker is created only after taWaitFile has started waiting, so SUCCESS proves that it
    // waited.
    later(() -> run("taMark"));
    assertEquals(SUCCESS, run("taWaitFile"));
    assertTrue(file("at/mk/m.flg").isFile());
  }

  @Test
  void waitForMarkerFileRemoval() throws IOException {
    FileAtomsTest.write("at/mk/m.flg", "");
    FileAtomsTest.write("at/mk/n.flg", "");
    // Removing the whole at/mk folder deletes both markers at once.
    later(() -> FileUtils.deleteQuietly(file("at/mk")));
    assertEquals(SUCCESS, run("taWaitGone"));
  }

  @Test
  void waitForMarkerDuringSpecTime() throws IOException {
    // With no marker present, the wait fails once its allowed time runs out.
    assertEquals(ERROR, run("taWaitSpec"));
    FileAtomsTest.write("at/ws/m.flg", "");
    assertEquals(SUCCESS, run("taWaitSpec"));
  }

  /** taSlow (NoopDelay, 2 s) runs routed: ErrorIfActionsRunning fails until WaitForActionsToComplete saw it end. */
  @Test
  void noopDelayErrorIfActionsRunningAndWaitForActionsToComplete() throws InterruptedException {
    LockedActions locked = TestEngine.bean(LockedActions.class);
    // The routed action runs on its own. The loop polls for up to 2 s (100 polls of 20 ms) until
    // LockedActions reports it, so the asserts that follow see it running.
    TestEngine.bean(ActionFactory.class).routeAction("taSlow");
    for (int i = 0; i < 100 && !locked.peekAction("taSlow"); i++) {
      Thread.sleep(20);
    }
    assertEquals(ERROR, run("taRunning"));
    // taWaitActions returns once taSlow has ended, after which taRunning no longer fails.
    assertEquals(SUCCESS, run("taWaitActions"));
    assertEquals(SUCCESS, run("taRunning"));
  }
}
