/*
 * Checks the marker and flow atoms by running the ta* actions against the single marker
 * at/mk/m.flg. Some actions create or remove that marker, and others bypass, fail or pass
 * depending on whether it exists. Some actions route other actions, which then run on their own
 * thread, so awaitFile polls for the file those actions write instead of checking right away.
 */
package oracle.retail.xenvironment.atoms;

import static dtv.ipc.ActionState.BYPASS;
import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static dtv.ipc.ActionState.WARNING;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.atoms.FileAtomsTest.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.ActionState;

import java.io.IOException;
import java.util.Map;

import oracle.retail.xenvironment.TestEngine;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Marker and flow atoms run as actions; the marker is at/mk/m.flg. */
class FlowAtomsTest {

  /**
   * The message field that tells the actions a rolling close is under way.
   */
  static final Map<String, String> ROLLING_CLOSE = Map.of("isRollingClose", "true");

  /** Waits up to 10 s for a file that a routed action writes. */
  static void awaitFile(String argPath) throws InterruptedException {
    // 200 polls of 50 ms give a 10 s limit, and the assert after the loop fails the test if the
    // file never appears.
    for (int i = 0; i < 200 && !file(argPath).exists(); i++) {
      Thread.sleep(50);
    }
    assertTrue(file(argPath).exists(), argPath);
  }

  @BeforeEach
  void setUp() throws IOException {
    TestEngine.clean("at");
  }

  @Test
  void createAndRemoveMarker() {
    assertEquals(SUCCESS, run("taMark"));
    assertTrue(file("at/mk/m.flg").isFile());
    assertEquals(SUCCESS, run("taUnmark"));
    // Removing a marker that is already gone gives WARNING.
    assertEquals(WARNING, run("taUnmark"));
  }

  @Test
  void checkMarkers() {
    // Each action runs once with the marker absent and once with it present, and both rows are
    // compared at the end. For example, taByMark gives SUCCESS without the marker and BYPASS with
    // it.
    String[] names = {"taByNoFile", "taByNoMark", "taByMark", "taIncomplete", "taDbDone", "taPollDone"};
    ActionState[] absent = new ActionState[names.length];
    ActionState[] present = new ActionState[names.length];
    for (int i = 0; i < names.length; i++) {
      absent[i] = run(names[i]);
    }
    run("taMark");
    for (int i = 0; i < names.length; i++) {
      present[i] = run(names[i]);
    }
    assertArrayEquals(new ActionState[] {BYPASS, BYPASS, SUCCESS, SUCCESS, SUCCESS, SUCCESS}, absent);
    assertArrayEquals(new ActionState[] {SUCCESS, SUCCESS, BYPASS, ERROR, ERROR, ERROR}, present);
  }

  @Test
  void bypassIfTooSoon() {
    assertEquals(SUCCESS, run("taTooSoon"));
    // A second run right after the first is bypassed as too soon.
    assertEquals(BYPASS, run("taTooSoon"));
  }

  @Test
  void noopAndBypassIfIsRollingClose() {
    assertEquals(SUCCESS, run("Noop"));
    // Given the rolling-close field, taByRc is bypassed.
    assertEquals(BYPASS, run("taByRc", ROLLING_CLOSE));
  }

  @Test
  void runActionIfNotRole() {
    // The action bypasses, but the action it runs for another role still creates the marker.
    assertEquals(BYPASS, run("taNotLead"));
    assertTrue(file("at/mk/m.flg").isFile());
  }

  @Test
  void runActionIfRollingCloseOrNot() throws InterruptedException {
    // The routed action writes the marker later, so the test waits for it. The marker is then
    // deleted, so the second wait proves that taIfNotRc wrote it again.
    assertEquals(SUCCESS, run("taIfRc", ROLLING_CLOSE));
    awaitFile("at/mk/m.flg");
    file("at/mk/m.flg").delete();
    assertEquals(SUCCESS, run("taIfNotRc"));
    awaitFile("at/mk/m.flg");
  }
}
