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

  private static ActionState run(String argName) {
    return run(argName, Map.of());
  }

  private static ActionState run(String argName, Map<String, String> argFields) {
    return TestEngine.bean(ActionFactory.class).executeAction(argName, argFields, Optional.empty(), Optional.empty())
        .getActionState();
  }

  private static File marker(String argName) {
    return TestEngine.file("marker/" + argName);
  }

  private static void clear(String... argNames) {
    for (String name : argNames) {
      marker(name).delete();
    }
  }

  @Test
  void chainRunsInsertsAndStopsOnBypass() {
    clear("t2first.flg", "t2second.flg", "t2after.flg");
    assertEquals(ActionState.SUCCESS, run("t2chain"), "a bypassed step ends the chain without changing its state");
    assertTrue(marker("t2first.flg").isFile());
    assertTrue(marker("t2second.flg").isFile());
    assertFalse(marker("t2after.flg").exists());
  }

  @Test
  void chainStopsOnErrorAndRunsItsErrorAction() {
    clear("t2after.flg", "t2onerror.flg", "t2err.err");
    assertEquals(ActionState.ERROR, run("t2errchain"));
    assertFalse(marker("t2after.flg").exists());
    assertTrue(marker("t2onerror.flg").isFile());
    assertTrue(marker("t2err.err").isFile(), "errmarker");
  }

  @Test
  void aliasHandsItsParametersToItsTarget() {
    clear("t2after.flg");
    assertEquals(ActionState.SUCCESS, run("t2after"));
    assertTrue(marker("t2after.flg").isFile());
  }

  @Test
  void markersAreWrittenAndCleared() throws IOException {
    clear("t2warn.warn");
    FileUtils.writeStringToFile(marker("t2ok.running"), "left over", "UTF-8");
    assertEquals(ActionState.SUCCESS, run("t2ok"));
    assertFalse(marker("t2ok.running").exists(), "the running marker is erased at the end");
    assertEquals(ActionState.WARNING, run("t2warn"));
    assertTrue(marker("t2warn.warn").isFile());
  }

  @Test
  void unknownActionIsNotFound() {
    assertThrows(NotFoundException.class, () -> run("noSuchAction"));
  }

  @Test
  void eligibilityRulesRefuseOrAllow() throws IOException {
    clear("t2allow.flg", "t2deny.flg");
    assertEquals(ActionState.DISABLED, run("t2disabled"));
    assertEquals(ActionState.DISABLED, run("t2allow"));
    assertEquals(ActionState.SUCCESS, run("t2deny"));
    FileUtils.touch(marker("t2allow.flg"));
    FileUtils.touch(marker("t2deny.flg"));
    assertEquals(ActionState.SUCCESS, run("t2allow"));
    assertEquals(ActionState.DISABLED, run("t2deny"));
    clear("t2allow.flg", "t2deny.flg");
    assertEquals(ActionState.DISABLED, run("t2never"));
    assertEquals(ActionState.SUCCESS, run("t2always"));
    // a weekday's window that opened yesterday at this hour and lasts 25 hours is open now
    String yesterday = LocalDate.now().minusDays(1).getDayOfWeek().name().substring(0, 3).toLowerCase();
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    XenvConfigKey<?> times = XenvConfigKey.valueOf("atom.t2always.permitted_start_times");
    props.setLocalProperty(times, yesterday + "," + LocalTime.now().getHour() + ":00,25");
    try {
      assertEquals(ActionState.SUCCESS, run("t2always"));
    } finally {
      props.setLocalProperty(times, "*,00:00,24");
    }
  }

  @Test
  void runningActionIsNotStartedTwice() throws Exception {
    CompletableFuture<ActionState> first = CompletableFuture.supplyAsync(() -> run("t2slow"));
    Thread.sleep(500);
    assertEquals(ActionState.DISABLED, run("t2slow"));
    assertEquals(ActionState.SUCCESS, first.get());
  }

  @Test
  void oncePerBusinessDate() {
    TestEngine.file("res/data/last_run_t2once.xml").delete();
    Map<String, String> fields = Map.of("isRollingClose", "true", "currentBusinessDate", "2026-12-17");
    assertEquals(ActionState.SUCCESS, run("t2once", fields));
    assertEquals(ActionState.DISABLED, run("t2once", fields));
    assertEquals(ActionState.SUCCESS,
        run("t2once", Map.of("isRollingClose", "true", "currentBusinessDate", "2026-12-18")));
  }
}
