/*
 * Checks the actions that launch, query, restart and kill the POS program, plus those that write
 * wrapper command files. The POS writes its pid into ANCHOR when it is listening. Tests read that
 * pid to detect a new process, and they read and set the POS's fields over IPC on the loopback
 * address. stopPos runs after every test: it deletes the anchor and waits for the process named in
 * the .pid file to exit, so each test starts without a POS running.
 */
package oracle.retail.xenvironment.atoms;

import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static dtv.ipc.ActionState.WARNING;
import static java.nio.charset.StandardCharsets.UTF_8;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.atoms.FileAtomsTest.run;
import static oracle.retail.xenvironment.atoms.FileAtomsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.HostInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs with the POS application (its stand-in, launched by the engine's actions, on loopback) and the wrapper. */
public class PosApplicationTest {

  /**
   * The POS process writes its pid into this file, and a matching .pid file sits beside it.
   */
  private static final String ANCHOR = "xstore/pos.anchor";

  /**
   * Polls for up to 20 s (200 polls of 100 ms), then returns the final check, so the caller
   * decides whether a timeout fails the test.
   */
  private static boolean await(BooleanSupplier argCondition) throws InterruptedException {
    for (int i = 0; i < 200 && !argCondition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    return argCondition.getAsBoolean();
  }

  /**
   * Any failure, whether the file is missing, empty or not a number, gives 0, which means "no
   * pid".
   */
  private static long pidIn(String argPath) {
    try {
      return Long.parseLong(FileUtils.readFileToString(file(argPath), UTF_8).trim());
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /** @return the pid in the anchor file of a listening POS, once it is not the one given */
  private static long posPid(long argOther) throws InterruptedException {
    // Passing the old pid makes the wait last until a different process has taken over the anchor.
    // Passing 0 waits for any POS.
    assertTrue(await(() -> pidIn(ANCHOR) != 0 && pidIn(ANCHOR) != argOther));
    return pidIn(ANCHOR);
  }

  /** The POS's state, through the engine's IPC client; method "set" sets the fields given. */
  private static Map<String, String> pos(String argMethod, Map<String, String> argFields) {
    // The port comes from the engine's configured Xstore IPC port. Each call sends the method and
    // fields to the /state endpoint and returns the answer's field map.
    return TestEngine.bean(IpcMessageHelper.class).sendMessageToIPCEndpoint(HostInfo.make(
        InetAddress.getLoopbackAddress(), TestEngine.bean(XenvConfig.class).getXstoreIpcPort()), "/state", argMethod,
        argFields, false);
  }

  /**
   * Reads one field from the answer to a "get".
   */
  public static String pos(String argField) {
    return pos("get", Map.of()).get(argField);
  }

  @AfterEach
  void stopPos() throws Exception {
    // Reads the pid before deleting the anchor, then waits up to 20 s for that process to exit.
    long pid = pidIn(ANCHOR + ".pid");
    file(ANCHOR).delete();
    if (pid > 0 && ProcessHandle.of(pid).isPresent()) {
      ProcessHandle.of(pid).get().onExit().get(20, TimeUnit.SECONDS);
    }
    file(ANCHOR + ".pid").delete();
  }

  @Test
  void launchWaitsMapsTheExitCodeAndSkipsARunningProgram() throws Exception {
    // The shell script records the role and the disabled flag that the engine passes in the
    // environment, then exits with the code substituted for %d.
    String script = "sh -c 'echo $XENV_ROLE $XENV_XSTOREDISABLED > tp-env.txt; exit %d'";
    assertEquals(SUCCESS, run("tpLaunch", Map.of("args", String.format(script, 0))));
    assertEquals("lead false", FileUtils.readFileToString(file("tp-env.txt"), UTF_8).trim());
    // The test expects exit code 20 to map to WARNING and 3 to map to ERROR.
    assertEquals(WARNING, run("tpLaunch", Map.of("args", String.format(script, 20))));
    assertEquals(ERROR, run("tpLaunch", Map.of("args", String.format(script, 3))));
    file("tp-env.txt").delete();
    // The JVM running this test matches the process_name "java", so the launch is skipped and
    // still reports SUCCESS.
    assertEquals(SUCCESS, run("tpLaunch", Map.of("args", String.format(script, 3), "process_name", "java")));
    assertFalse(file("tp-env.txt").exists(), "java (this test) runs: nothing launched");
  }

  @Test
  void startLaunchesThenBringsToFrontThenRestartsAPosThatDoesNotAnswer() throws Exception {
    assertEquals(SUCCESS, run("StartXstore"));
    long pid = posPid(0);
    assertEquals(SUCCESS, run("StartXstore"));
    // A second start finds the POS answering and brings it to the front, which the POS counts as
    // 1.
    assertEquals("1", pos("bringToFront"));
    pos("set", Map.of("answering", "false"));
    // Once the POS stops answering, a start replaces it: posPid(pid) waits for a new pid, and the
    // new process's count is 0.
    assertEquals(SUCCESS, run("StartXstore"));
    posPid(pid);
    assertEquals("0", pos("bringToFront"));
  }

  @Test
  void restartsThePosOnlyInTrainingMode() throws Exception {
    // With no POS answering, the action warns instead of failing.
    assertEquals(WARNING, run("RestartXstoreIfInTrainingMode"), "no POS answers");
    run("StartXstore");
    long pid = posPid(0);
    assertEquals(SUCCESS, run("RestartXstoreIfInTrainingMode"));
    // Outside training mode the pid is unchanged, so no restart happened.
    assertEquals(pid, pidIn(ANCHOR));
    pos("set", Map.of("isTrainingMode", "true"));
    assertEquals(SUCCESS, run("RestartXstoreIfInTrainingMode"));
    posPid(pid);
    assertEquals("false", pos("isTrainingMode"));
  }

  @Test
  void killsTheProcessOfThePidFile() throws Exception {
    run("StartXstore");
    long pid = posPid(0);
    assertEquals(SUCCESS, run("KillXstore"));
    assertFalse(ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false));
    // With the pid file gone, there is nothing to kill, so the result is WARNING.
    file(ANCHOR + ".pid").delete();
    assertEquals(WARNING, run("KillXstore"));
  }

  @Test
  void statusWorkstationStateAndAlertsReachThePos() throws Exception {
    assertEquals(WARNING, run("SendXstoreStatusMessage", Map.of("args", "status=7")), "no POS answers");
    assertEquals(WARNING, run("UpdateXstoreWorkstationState"));
    run("StartXstore");
    posPid(0);
    assertEquals(SUCCESS, run("SendXstoreStatusMessage", Map.of("args", "status=7 task=tp")));
    assertEquals("7 tp", pos("appstatus.status") + " " + pos("appstatus.task"));
    assertEquals(SUCCESS, run("tpStep"));
    // tpStep's status reaches the POS without waiting, so the test polls for the combined value of
    // the status and id fields.
    assertTrue(await(() -> "SUCCESS100".equals(pos("appstatus.status") + pos("appstatus.id"))));
    assertEquals("OPEN", pos("workstationState"));
    assertEquals(SUCCESS, run("UpdateXstoreWorkstationState"));
    assertEquals("CLOSED", pos("workstationState"));
    File marker = file("marker/DISK_SPACE_LOW");
    // While a DISK_SPACE_LOW marker exists, the POS is told about an environment error, and
    // removing the marker clears it.
    FileUtils.writeStringToFile(marker, "disk nearly full", UTF_8);
    assertTrue(await(() -> "true".equals(pos("environmentError"))));
    marker.delete();
    assertTrue(await(() -> "false".equals(pos("environmentError"))));
  }

  @Test
  void wrapperCommandFileIsWrittenAndRestartNeedsTheWrapper() throws Exception {
    File command = file("wrapper.command");
    command.delete();
    assertEquals(SUCCESS, run("RequestWrapperThreadDump"));
    // With no wrapper.pid, the action still succeeds but writes nothing.
    assertFalse(command.exists(), "no wrapper pid file: no command");
    write("wrapper.pid", "1");
    assertEquals(SUCCESS, run("RequestWrapperThreadDump"));
    assertEquals("DUMP\n", FileUtils.readFileToString(command, UTF_8));
    assertEquals(SUCCESS, run("WriteWrapperCommand"));
    assertEquals("RESTART", FileUtils.readFileToString(command, UTF_8));
    // Even with wrapper.pid present, a restart warns because the engine is not running under the
    // wrapper.
    assertEquals(WARNING, run("RestartXenvironment"), "not under the wrapper");
    file("wrapper.pid").delete();
    command.delete();
  }
}
