/*
 * Checks how named actions behave when run through ActionFactory.executeAction: chains, aliases,
 * marker files, eligibility rules, refusing a second concurrent run, and once-per-business-date
 * limits. Tests learn which steps ran by looking for files under marker/ in the TestEngine folder.
 * Those files outlive a test, so each test first clears the markers it asserts on. A test that
 * changes a local property puts the default value back in a finally block, so later tests see the
 * usual settings.
 */
package oracle.retail.xenvironment.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.ActionState;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job: run a named action (atom, chain, alias) under its eligibility rules and markers. */
class ActionsTest {

  /**
   * Passes an empty map rather than null, so the action always gets a non-null field map.
   */
  private static ActionState run(String argName) {
    return run(argName, Map.of());
  }

  /**
   * Both optional arguments are empty, and only the final ActionState is kept from the result.
   */
  private static ActionState run(String argName, Map<String, String> argFields) {
    return TestEngine.bean(ActionFactory.class).executeAction(argName, argFields, Optional.empty(), Optional.empty())
        .getActionState();
  }

  /**
   * Steps of the test actions prove they ran by leaving a file here.
   */
  private static File marker(String argName) {
    return TestEngine.file("marker/" + argName);
  }

  /**
   * A false return from delete(), which includes the case where the file is already absent, is
   * ignored, so clearing can be repeated.
   */
  private static void clear(String... argNames) {
    for (String name : argNames) {
      marker(name).delete();
    }
  }

  @Test
  void chainRunsInsertsAndStopsOnBypass() {
    clear("testFirst.flg", "testSecond.flg", "testAfter.flg");
    // After testFirst and testSecond, a step returns BYPASS. The chain stops there, so testAfter's
    // marker must stay absent, and the chain still reports SUCCESS rather than BYPASS.
    assertEquals(ActionState.SUCCESS, run("testChain"), "a bypassed step ends the chain without changing its state");
    assertTrue(marker("testFirst.flg").isFile());
    assertTrue(marker("testSecond.flg").isFile());
    assertFalse(marker("testAfter.flg").exists());
  }

  @Test
  void chainStopsOnErrorAndRunsItsErrorAction() {
    clear("testAfter.flg", "testOnError.flg", "testErr.err");
    // The failing step stops the chain before testAfter, runs the chain's error action and leaves
    // a .err marker.
    assertEquals(ActionState.ERROR, run("testErrChain"));
    assertFalse(marker("testAfter.flg").exists());
    assertTrue(marker("testOnError.flg").isFile());
    assertTrue(marker("testErr.err").isFile(), "errmarker");
  }

  @Test
  void aliasHandsItsParametersToItsTarget() {
    clear("testAfter.flg");
    assertEquals(ActionState.SUCCESS, run("testAfter"));
    assertTrue(marker("testAfter.flg").isFile());
  }

  @Test
  void markersAreWrittenAndCleared() throws IOException {
    clear("testWarn.warn");
    // A stale .running marker is planted first, to prove that a run neither refuses to start
    // because of it nor leaves it behind.
    FileUtils.writeStringToFile(marker("testOk.running"), "left over", "UTF-8");
    assertEquals(ActionState.SUCCESS, run("testOk"));
    assertFalse(marker("testOk.running").exists(), "the running marker is erased at the end");
    assertEquals(ActionState.WARNING, run("testWarn"));
    assertTrue(marker("testWarn.warn").isFile());
  }

  @Test
  void unknownActionIsNotFound() {
    assertThrows(NotFoundException.class, () -> run("noSuchAction"));
  }

  @Test
  void eligibilityRulesRefuseOrAllow() throws IOException {
    clear("testAllow.flg", "testDeny.flg");
    // With both flag files absent, testAllow is refused and testDeny runs. Touching both flags
    // reverses the two outcomes.
    assertEquals(ActionState.DISABLED, run("testDisabled"));
    assertEquals(ActionState.DISABLED, run("testAllow"));
    assertEquals(ActionState.SUCCESS, run("testDeny"));
    FileUtils.touch(marker("testAllow.flg"));
    FileUtils.touch(marker("testDeny.flg"));
    assertEquals(ActionState.SUCCESS, run("testAllow"));
    assertEquals(ActionState.DISABLED, run("testDeny"));
    clear("testAllow.flg", "testDeny.flg");
    assertEquals(ActionState.DISABLED, run("testNever"));
    assertEquals(ActionState.SUCCESS, run("testAlways"));
    // a weekday's window that opened yesterday at this hour and lasts 25 hours is open now
    String yesterday = LocalDate.now().minusDays(1).getDayOfWeek().name().substring(0, 3).toLowerCase();
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    XenvConfigKey<?> times = XenvConfigKey.valueOf("atom.testAlways.permitted_start_times");
    // For example, on a Wednesday at 14:35 this sets "tue,14:00,25". That window runs from Tuesday
    // 14:00 to Wednesday 15:00, so the current time falls inside it.
    props.setLocalProperty(times, yesterday + "," + LocalTime.now().getHour() + ":00,25");
    try {
      assertEquals(ActionState.SUCCESS, run("testAlways"));
    } finally {
      // Restores the every-day, full-day window so that testAlways stays eligible for other tests.
      props.setLocalProperty(times, "*,00:00,24");
    }
  }

  @Test
  void runningActionIsNotStartedTwice() throws Exception {
    // The 500 ms pause assumes testSlow is still running by then. The second call must be refused
    // with DISABLED instead of waiting, while the first call still ends in SUCCESS.
    CompletableFuture<ActionState> first = CompletableFuture.supplyAsync(() -> run("testSlow"));
    Thread.sleep(500);
    assertEquals(ActionState.DISABLED, run("testSlow"));
    assertEquals(ActionState.SUCCESS, first.get());
  }

  @Test
  void oncePerBusinessDate() {
    // Deletes the record of past runs, so the first run counts as the first for its date.
    TestEngine.file("res/data/last_run_testOnce.xml").delete();
    Map<String, String> fields = Map.of("isRollingClose", "true", "currentBusinessDate", "2026-12-17");
    assertEquals(ActionState.SUCCESS, run("testOnce", fields));
    // A repeat with the same business date is refused, and the next call, with the following date,
    // is allowed again.
    assertEquals(ActionState.DISABLED, run("testOnce", fields));
    assertEquals(ActionState.SUCCESS,
        run("testOnce", Map.of("isRollingClose", "true", "currentBusinessDate", "2026-12-18")));
  }
}
