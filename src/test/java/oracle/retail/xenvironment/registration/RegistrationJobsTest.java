/*
 * Drives registration between two engines: the test engine as lead, and register 2 started as a
 * separate process with its own ports and folder. Tests run in method-name order, job1 to job7 and
 * then last, because they share reg2's registration and the final test unregisters it and lets it
 * expire. Helpers run actions on the lead directly through ActionFactory, or on reg2 through IPC
 * calls to its /env service on port 9098. Results are checked through files under reg2's folder
 * and through the lead's registration data.
 */
package oracle.retail.xenvironment.registration;

import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static dtv.ipc.ActionState.WARNING;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static oracle.retail.xenvironment.TestEngine.await;
import static oracle.retail.xenvironment.TestEngine.fields;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.TestEngine.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.ActionState;
import dtv.ipc.HostInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Registers and the lead: the test engine is the lead (IPC port 19098); the non-lead "reg2" (register 2) is the engine
 * started as a program of its own in target/test-reg2 on port 9098, where the lead's REST pushes go. It registers once,
 * a second after its start. The last test ends its registration.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class RegistrationJobsTest {

  /**
   * reg2's working folder, beside the test engine's own; reg2(...) resolves paths inside it.
   */
  private static final File REG2 = file("../test-reg2");
  private static Process _reg2;
  /**
   * Taken just before reg2 starts; job1 requires reg2's record to be updated at or after this
   * time, so a record left by an earlier run does not pass.
   */
  private static long _started;

  @BeforeAll
  static void startNonLead() throws IOException {
    // Makes sure the lead is running before reg2 starts, so reg2's first registration has
    // somewhere to go.
    TestEngine.get();
    _started = System.currentTimeMillis();
    TestEngine.clean("tr");
    _reg2 = TestEngine.startOther("test-reg2", 2, List.of("environment.role=nonlead", "environment.ipc.port=9098",
        "environment.fileserver.port=19199", "xstore.ipc.port=19197", "environment.gui.disabled=true",
        "registration.hostname=reg2", "scheduler.registration.initial_delay=1", "scheduler.registration.fixed_rate=3600"));
  }

  @AfterAll
  static void stopNonLead() throws InterruptedException {
    // Stops reg2 even if the last test did not, waiting up to 30 seconds for it to exit before the
    // lead's data is touched.
    _reg2.destroy();
    _reg2.waitFor(30, SECONDS);
    // The last test removes register 2 when it runs; otherwise it is marked inactive here so it
    // does not remain active in the lead's data.
    if (rdm().getDataForRegister(2L) != null) {
      rdm().makeRegisterInactive(2L);
    }
  }

  private static File reg2(String argPath) {
    return new File(REG2, argPath);
  }

  private static RegistrationDataManager rdm() {
    return TestEngine.bean(RegistrationDataManager.class);
  }

  private static String leadHost() {
    return rdm().getLocalRegisterData().getHostName();
  }

  /** Runs an action on the lead. */
  private static ActionState run(String argAction, String... argFields) {
    // Runs the action on the lead with both optional arguments empty and returns only the action's
    // state.
    return TestEngine.bean(ActionFactory.class).executeAction(argAction, fields(argFields), Optional.empty(),
        Optional.empty()).getActionState();
  }

  /** Calls an IPC path of an engine as another register does. */
  private static Map<String, String> ipc(int argPort, String argPath, String argMethod, String... argFields) {
    // Sends the fields to the given path and method on the loopback address, as one register calls
    // another, and returns the reply's fields.
    return TestEngine.bean(IpcMessageHelper.class).sendMessageToIPCEndpoint(
        HostInfo.make(InetAddress.getLoopbackAddress(), argPort), argPath, argMethod, fields(argFields), false);
  }

  /** Runs an action on reg2. */
  private static ActionState remote(String argAction, String... argFields) {
    // reg2's /env service runs the action named as the method and reports the outcome in
    // methodState as a number, which is turned back into an ActionState here.
    return ActionState.forNumericResult(ipc(9098, "/env", argAction, argFields).get("methodState"));
  }

  private static String storeStateOfReg2() {
    return ipc(9098, "/storestate", "getCurrentState").get("storeState");
  }

  @Test
  void job1RegistersWithTheLeadIsPulledAtItsStartAndGetsItsPushes() throws Exception {
    // reg2's own first registration must arrive, stamped no earlier than its start.
    await(() -> rdm().getDataForRegister(2L) != null
        && rdm().getDataForRegister(2L).getLastUpdated().getTime() >= _started);
    File data = reg2("res/data/registrationdata.json");
    // reg2 stores the lead's reply, so its copy names the lead's role.
    await(() -> read(data).contains("\"role\" : \"lead\""));

    // the lead starts again without its data: reg2 does not register again, the lead pulls it and pushes to it
    long before = data.lastModified();
    file("res/data/registrationdata.json").delete();
    XenvConfigKey<?> additional = XenvConfigKey.valueOf("registration.additional");
    TestEngine.bean(XenvProperties.class).setLocalProperty(additional, "127.0.0.1");
    try {
      TestEngine.restart();
      await(() -> rdm().getDataForRegister(2L) != null);
    } finally {
      // The system property of the same name is cleared too, so the setting does not outlast this
      // test.
      TestEngine.bean(XenvProperties.class).removeLocalProperty(additional);
      System.clearProperty(additional.getName());
    }
    // A change to reg2's copy of the data shows that the lead pushed to it after the pull.
    await(() -> data.lastModified() != before);
    assertEquals("reg2", rdm().getDataForRegister(2L).getHostName());

    // a change of the lead's own registration reaches reg2
    String state = TestEngine.bean(SystemState.class).getCurrentRegisterState().name();
    try {
      assertEquals(SUCCESS, run("SetCurrentRegisterState", "register_state", "REGISTER_OPEN"));
      // The lead's new register state reaches reg2's stored data.
      await(() -> read(data).contains("\"registerOpen\" : true"));
    } finally {
      run("SetCurrentRegisterState", "register_state", state);
    }
  }

  @Test
  void job2BroadcastMarkerShowsOnTheOtherRegisterUntilDeleted() throws Exception {
    File marker = file("marker/store_closing_error.flg");
    // The name reg2 gives a mirrored marker: remotemarker_, the lead's host in lower case, three
    // underscores, then the marker's own name.
    File remote = reg2("marker/remotemarker_" + leadHost().toLowerCase() + "___store_closing_error.flg");
    // Writing the marker on the lead is enough to make it appear on reg2, with text that points to
    // the lead register.
    FileUtils.writeStringToFile(marker, "close failed", UTF_8);
    try {
      await(remote::exists);
      assertTrue(read(remote).contains("Please see register"));
      await(() -> ipc(9098, "/alerts", "get").get("htmlResult").contains(remote.getName()));
    } finally {
      marker.delete();
    }
    // Deleting the marker on the lead also removes reg2's copy.
    await(() -> !remote.exists());
  }

  @Test
  void job3StoreStateReachesTheNonLeadAndStateMarkersFollow() throws Exception {
    SystemState lead = TestEngine.bean(SystemState.class);
    // Both states are restored in finally, the store state without a broadcast, so the cleanup
    // pushes nothing to reg2.
    SystemState.StoreState store = lead.getCurrentStoreState();
    SystemState.RegisterState register = lead.getCurrentRegisterState();
    try {
      assertEquals(SUCCESS, run("SetCurrentStoreState", "store_state", "STORE_OPEN"));
      await(() -> reg2("marker/store_open.flg").exists());
      assertEquals("STORE_OPEN", storeStateOfReg2());
      // Setting the register state on reg2 writes its marker before the call returns, and the
      // lead's record of reg2 follows later.
      assertEquals(SUCCESS, remote("SetCurrentRegisterState", "register_state", "REGISTER_OPEN"));
      assertTrue(reg2("marker/register_open.flg").exists());
      await(() -> rdm().getDataForRegister(2L).isRegisterOpen());

      // set on the lead without a broadcast: the non-lead reads it
      ipc(TestEngine.bean(XenvConfig.class).getEnvironmentIpcPort(), "/storestate", "setCurrentState", "storeState", "STORE_CLOSING");
      assertEquals("STORE_OPEN", storeStateOfReg2());
      // Pulling the state from the lead writes reg2's closing marker and removes both of its open
      // markers.
      assertEquals(SUCCESS, remote("GetStoreStateFromLead"));
      assertEquals("STORE_CLOSING", storeStateOfReg2());
      assertTrue(reg2("marker/store_closing.flg").exists());
      assertFalse(reg2("marker/register_open.flg").exists() || reg2("marker/store_open.flg").exists());

      // End of cycle clears the closing marker and shows reg2's register as closed on the lead; a
      // second run right after gives ERROR.
      assertEquals(SUCCESS, remote("SetEndOfCycleSystemState"));
      assertFalse(reg2("marker/store_closing.flg").exists());
      await(() -> !rdm().getDataForRegister(2L).isRegisterOpen());
      assertEquals(ERROR, remote("SetEndOfCycleSystemState"));
    } finally {
      lead.setCurrentStoreStateNoBroadcast(store);
      lead.setCurrentRegisterState(register);
    }
  }

  @Test
  void job4MarkersMirroredFromAndWrittenOnTheLead() throws Exception {
    File a = file("marker/trSyncA.flg");
    File written = file("marker/trFromReg2.flg");
    FileUtils.touch(a);
    FileUtils.touch(reg2("marker/trSyncB.flg"));
    try {
      // Given a space-separated list, reg2 copies the markers the lead has (trSyncA) and deletes
      // those the lead lacks (trSyncB).
      assertEquals(SUCCESS, remote("SyncMarkersFromLead", "markers", "trSyncA.flg trSyncB.flg"));
      assertTrue(reg2("marker/trSyncA.flg").exists());
      assertFalse(reg2("marker/trSyncB.flg").exists());

      // The marker is created on the lead, not on reg2.
      assertEquals(SUCCESS, remote("writeMarkerOnLead", "marker_file", "marker/trFromReg2.flg"));
      await(written::exists);
      assertFalse(reg2("marker/trFromReg2.flg").exists());
    } finally {
      a.delete();
      written.delete();
    }
  }

  @Test
  void job5RequestsBetweenEnginesRunActionsAndRecordTheRegisters() throws Exception {
    File forwarded = file("marker/trFwd.flg");
    File sent = file("marker/trSent.flg");
    try {
      // With synchronous true, the lead's action has written its marker by the time reg2's call
      // returns, so no wait is needed.
      assertEquals(SUCCESS, remote("ForwardRequestToLead", "action", "testMk", "marker_file", "marker/trFwd.flg",
          "synchronous", "true"));
      assertTrue(forwarded.exists());
      // The same result is reached by naming the lead's host directly and waiting for the
      // response.
      assertEquals(SUCCESS, remote("SendEnvironmentRequest", "host", leadHost(), "action", "testMk", "args",
          "marker_file=marker/trSent.flg", "wait_for_response", "true"));
      assertTrue(sent.exists());
    } finally {
      forwarded.delete();
      sent.delete();
    }
    // The request goes to the registers on the lead's list, and reg2 is recorded by host name in
    // the notified file.
    assertEquals(SUCCESS, run("SendEnvironmentRequestToList", "action", "testMk", "args", "marker_file=marker/trList.flg",
        "notified_registers_file", "tr/notified.xml"));
    await(() -> reg2("marker/trList.flg").exists());
    assertTrue(read(file("tr/notified.xml")).contains("<notifiedRegisterList>reg2</notifiedRegisterList>"));

    // waits while the remote action gives ERROR
    FileUtils.touch(reg2("marker/trBusy.flg"));
    // The busy marker on reg2 is removed after two seconds, so with a one-second sleep the lead
    // keeps retrying trBusy until it succeeds; the 1500 ms bound leaves room below the two-second
    // delay.
    CompletableFuture.delayedExecutor(2, SECONDS).execute(() -> reg2("marker/trBusy.flg").delete());
    long start = System.currentTimeMillis();
    assertEquals(SUCCESS, run("WaitForRemoteRegisterProcess", "command", "trBusy", "timeout", "30", "sleep", "1"));
    assertTrue(System.currentTimeMillis() - start >= 1500);
  }

  @Test
  void job6ConfigUpdateWritesTheSettingsHereAndOnTheOtherRegister() throws Exception {
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    XenvConfigKey<?> key = XenvConfigKey.valueOf("tr.setting");
    try {
      // The lead stores the setting and forwards it, and reg2 writes it to its local config update
      // file.
      assertEquals(SUCCESS, run("ConfigUpdate", "tr.setting", "v1"));
      assertEquals("v1", props.get("tr.setting"));
      assertTrue(read(reg2("cust_config/version1/local_configupdate.properties")).contains("tr.setting = v1"));
      // reg2 must not forward the setting onward itself.
      assertFalse(read(reg2("log/xenvironment.log")).contains("Forwarding configs"), "reg2 forwarded it again");
    } finally {
      props.deleteLocalProperty(key);
      System.clearProperty(key.getName());
    }
  }

  @Test
  void job7UftpHostsFileListsTheActiveRegisters() throws Exception {
    assertEquals(SUCCESS, run("RewriteUftpHostsFile", "filename", "tr/uftp_hosts"));
    assertEquals(Set.of(leadHost(), "reg2"), Set.copyOf(FileUtils.readLines(file("tr/uftp_hosts"), UTF_8)));
  }

  @Test
  void lastAnUnregisteredRegisterGoesInactiveThenExpires() throws Exception {
    // After unregistering, reg2 stays in the lead's data but is marked inactive.
    assertEquals(SUCCESS, remote("SendUnRegistration"));
    await(() -> !rdm().getDataForRegister(2L).isActive());
    _reg2.destroy();
    _reg2.waitFor(30, SECONDS);
    // With reg2 stopped, a request to register 2 gives WARNING and records reg2 in the failed
    // list.
    assertEquals(WARNING, run("SendEnvironmentRequestToList", "action", "testMk", "registers", "2",
        "notified_registers_file", "tr/failed.xml"));
    assertTrue(read(file("tr/failed.xml")).contains("<failedRegisterList>reg2</failedRegisterList>"));

    XenvConfigKey<?> expiry = XenvConfigKey.valueOf("registration.expiration.time");
    // An expiration time of 1 makes the lead drop the inactive register; saveAllData then writes
    // the removal.
    TestEngine.bean(XenvProperties.class).setLocalProperty(expiry, "1");
    try {
      await(() -> rdm().getDataForRegister(2L) == null);
      rdm().saveAllData();
    } finally {
      TestEngine.bean(XenvProperties.class).removeLocalProperty(expiry);
      System.clearProperty(expiry.getName());
      // Restarts the lead so that later classes find it with its settings back as they were.
      TestEngine.restart();
    }
  }
}
