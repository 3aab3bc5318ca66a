/*
 * Calls the engine's IPC endpoints over HTTPS on loopback with basic sign-in and checks each job.
 * The jobs are running actions directly or acknowledged only, browser pages, store state, markers
 * and alerts, system information, user lockout and password expiry, and engine-to-engine calls
 * with timeouts. Each test first writes its own XenvAdmin user with user(), so the tests share the
 * passwds file but never a user. Tests that change engine state, such as the store state or a
 * started POS, restore it in finally blocks.
 */
package oracle.retail.xenvironment.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.HostInfo;
import dtv.ipc.IPCException;
import dtv.ipc.server.Server;
import dtv.util.net.SslUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.atoms.PosApplicationTest;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.webui.Alerts;
import oracle.retail.xstore.passwd.PasswordEntry;
import oracle.retail.xstore.passwd.PasswordFile;
import oracle.retail.xstore.passwd.impl.DefaultPasswordHashSet;

import org.junit.jupiter.api.Test;

/** The jobs of the engine's IPC services, over HTTPS on loopback as a browser, curl or another register calls them. */
class IpcJobsTest {

  record Answer(int status, String body, HttpsURLConnection con) {
  }

  /** Calls a path of the running engine; headers are name/value pairs; a form makes it a POST. */
  static Answer call(String argAuth, String argPath, String argForm, String... argHeaders) throws Exception {
    // The port is read from the running IPC Server bean, so the call always reaches this engine.
    int port = TestEngine.bean(Server.class).getPort();
    HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + argPath).openConnection();
    c.setSSLSocketFactory(SslUtils.getDefaultSSLContext().getSocketFactory());
    if (argAuth != null) {
      c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(argAuth.getBytes(StandardCharsets.UTF_8)));
    }
    // JSON is the default Accept value; an Accept pair in argHeaders replaces it, because
    // setRequestProperty overwrites.
    c.setRequestProperty("Accept", "application/json");
    for (int i = 0; i < argHeaders.length; i += 2) {
      c.setRequestProperty(argHeaders[i], argHeaders[i + 1]);
    }
    // Any non-null form, even an empty one as used for /markers, makes HttpURLConnection send a
    // POST instead of a GET.
    if (argForm != null) {
      c.setDoOutput(true);
      c.getOutputStream().write(argForm.getBytes(StandardCharsets.UTF_8));
    }
    // On statuses of 400 and above, the error stream is read, and a null stream gives an empty
    // body.
    InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
    return new Answer(c.getResponseCode(), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8), c);
  }

  /** Puts a passwds user (role XenvAdmin) whose password was set at the given time. */
  static void user(String argName, String argPassword, Date argSet) throws IOException {
    // The existing passwds file is loaded when present, so users added by earlier tests are kept.
    // The whole file is then written back with the new entry.
    File f = new File(TestEngine.bean(XenvConfig.class).getPasswdFilePath());
    PasswordFile file = new PasswordFile();
    if (f.exists()) {
      try (Reader r = Files.newBufferedReader(f.toPath())) {
        file = PasswordFile.load(r);
      }
    }
    // The effective date is the time the password was set; job 6 backdates it to check expiry.
    file.put(new PasswordEntry.Builder().setUser(argName).setEffectiveDate(argSet).setRoles("XenvAdmin")
        .setPasswordHash(new DefaultPasswordHashSet().hash(argPassword.toCharArray())).build());
    // The parent directory is created in case no passwds file has been written yet.
    f.getParentFile().mkdirs();
    try (Writer w = Files.newBufferedWriter(f.toPath())) {
      file.store(w);
    }
  }

  static String passwdsLine(String argUser) throws IOException {
    String path = TestEngine.bean(XenvConfig.class).getPasswdFilePath();
    // Returns the first line that starts with "user=", or an empty string when the user is
    // missing.
    return Files.readAllLines(new File(path).toPath()).stream().filter(l -> l.startsWith(argUser + "=")).findFirst().orElse("");
  }

  private static boolean waitFor(java.util.function.BooleanSupplier argCondition) throws InterruptedException {
    // Polls at most 100 times with 100 ms pauses, about 10 seconds, and then returns one final
    // check of the condition.
    for (int i = 0; i < 100 && !argCondition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    return argCondition.getAsBoolean();
  }

  @Test
  void job1RunsActionsByIpc() throws Exception {
    user("tiRun", "pw1", new Date());
    Answer sync = call("tiRun:pw1", "/env", "methodName=testSucceed");
    assertEquals(200, sync.status);
    // A methodState of "0" marks a successful action.
    assertTrue(sync.body.contains("\"methodState\":\"0\"") && sync.body.contains("Successfully did nothing"), sync.body);

    File marker = TestEngine.file("marker/ti-ack.flg");
    marker.delete();
    long start = System.currentTimeMillis();
    Answer ack = call("tiRun:pw1", "/envAckOnly", "methodName=tiSlow");
    // envAckOnly answers before the slow action ends, so the reply must arrive within 1.5 seconds.
    assertTrue(ack.body.contains("successfully launched") && System.currentTimeMillis() - start < 1500, ack.body);
    // The action runs after the acknowledgement, so the test waits for its marker file.
    call("tiRun:pw1", "/envAckOnly", "methodName=tiMark&marker_file=marker/ti-ack.flg");
    assertTrue(waitFor(marker::exists));

    assertTrue(call("tiRun:pw1", "/env", "methodName=noSuchAction").body.contains("Action not found: noSuchAction"));
    // A wrong password is refused with 401 before any action runs.
    assertEquals(401, call("tiRun:wrong", "/env", "methodName=testSucceed").status);
  }

  @Test
  void job2ShowsTheBrowserPages() throws Exception {
    user("tiWeb", "pw2", new Date());
    String[] html = {"Accept", "text/html"};
    // Without methodName, the page shows the input form; with it, the page shows the action's
    // result.
    assertTrue(call("tiWeb:pw2", "/env", null, html).body.contains("<form id=\"f1\">"));
    Answer run = call("tiWeb:pw2", "/env?methodName=testSucceed", null, html);
    assertTrue(run.body.contains("<h1>Action: testSucceed</h1>") && run.body.contains("Successfully did nothing"), run.body);
    assertTrue(call("tiWeb:pw2", "/config", null, html).body.contains("spring/xenv-ipc-beans.xml"));
    String props = call("tiWeb:pw2", "/properties", null, html).body;
    // Encrypted values are shown only as <encrypted>, and ti.secret.password only as <hidden>; its
    // real value never appears in the page.
    assertTrue(props.contains("<td>security.engine.keystore.password</td><td class=\"v\">&lt;encrypted&gt;"), props);
    assertTrue(props.contains("<td>ti.secret.password</td><td class=\"v\">&lt;hidden&gt;") && !props.contains("tiSecretValue"));
    String plan = call("tiWeb:pw2", "/resolve?chain=testChain", null, html).body;
    assertTrue(plan.contains("<b>testChain</b><span> (chain)</span>") && plan.contains("<b>testFirst</b>"), plan);
  }

  @Test
  void job3ReadsAndSetsTheStoreState() throws Exception {
    user("tiState", "pw3", new Date());
    // The store state is saved first and restored in finally without a broadcast.
    SystemState.StoreState before = TestEngine.bean(SystemState.class).getCurrentStoreState();
    try {
      assertEquals(200, call("tiState:pw3", "/storestate", "methodName=setCurrentState&storeState=STORE_CLOSING").status);
      assertEquals("{\"storeState\":\"STORE_CLOSING\"}", call("tiState:pw3", "/storestate", "methodName=getCurrentState").body);
    } finally {
      TestEngine.bean(SystemState.class).setCurrentStoreStateNoBroadcast(before);
    }
  }

  @Test
  void job4ListsMarkersAndAlerts() throws Exception {
    user("tiMark", "pw4", new Date());
    File marker = TestEngine.file("marker/DATABASE_UNAVAILABLE");
    Files.writeString(marker.toPath(), "db down");
    assertTrue(waitFor(() -> TestEngine.bean(Alerts.class).getAlertData().containsKey("DATABASE_UNAVAILABLE")));
    // The marker list is a JSON text inside the JSON answer, so its quotes appear escaped as \".
    assertTrue(call("tiMark:pw4", "/markers", "").body.contains("\\\"name\\\" : \\\"DATABASE_UNAVAILABLE\\\""));
    String alerts = call("tiMark:pw4", "/alerts", "methodName=get").body;
    assertTrue(alerts.contains("\\\"alertId\\\":\\\"DATABASE_UNAVAILABLE\\\"") && alerts.contains("db down"), alerts);
    // Deleting the alert also removes its marker file.
    assertEquals(200, call("tiMark:pw4", "/alerts", "methodName=delete&alert_id=DATABASE_UNAVAILABLE").status);
    assertFalse(marker.exists());
  }

  @Test
  void job5AnswersSystemInformation() throws Exception {
    user("tiSys", "pw5", new Date());
    String json = call("tiSys:pw5", "/sysinfo", "methodName=getLocalRegisterData").body;
    assertTrue(json.contains("\\\"regNum\\\" : 1") && json.contains("\"contentType\":\"application/json\""), json);
    Answer xml = call("tiSys:pw5", "/sysinfo", null, "Accept", "text/html");
    // An HTML Accept header returns the registration data as XML.
    assertTrue(xml.body.contains("<RegistrationData><localRegisterNumber>1</localRegisterNumber>"), xml.body);
  }

  @Test
  void job6LocksUsersAndHonoursExpiry() throws Exception {
    user("tiLock", "pw6", new Date());
    // Fields are null here. The POS is started so the lockout can be passed on to it, and the test
    // waits for its anchor file.
    TestEngine.bean(ActionFactory.class).executeAction("StartXstore", null, Optional.empty(), Optional.empty());
    File anchor = TestEngine.file("xstore/pos.anchor");
    TestEngine.await(anchor::exists);
    try {
      // After three wrong passwords, even the correct one is refused, so the user is locked.
      for (int i = 0; i < 3; i++) {
        assertEquals(401, call("tiLock:bad", "/storestate", "methodName=getCurrentState").status);
      }
      assertEquals(401, call("tiLock:pw6", "/storestate", "methodName=getCurrentState").status);
      String locked = passwdsLine("tiLock");
      // The lock is recorded in the stored passwds entry: text starting with 20 now follows the
      // role, and the line no longer ends with ";".
      assertTrue(locked.contains(";XenvAdmin;20") && !locked.endsWith(";"), locked);
      // the lockout reaches the POS (action IPC_LOCK_USER)
      TestEngine.await(() -> "tiLock".equals(PosApplicationTest.pos("appstatus.LOCKED_USER")));
    } finally {
      // Deleting the anchor stops the POS; the test waits until its pid file is gone.
      anchor.delete();
      TestEngine.await(() -> !new File(anchor + ".pid").exists());
    }

    user("tiOld", "pw7", new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(91)));
    // A password set 91 days ago is refused as expired, even though it is correct.
    assertEquals(401, call("tiOld:pw7", "/storestate", "methodName=getCurrentState").status);
  }

  @Test
  void job7ReachesAnEngineWithTheConfiguredTimeouts() throws Exception {
    IpcMessageHelper helper = TestEngine.bean(IpcMessageHelper.class);
    var self = HostInfo.make(InetAddress.getLoopbackAddress(), TestEngine.bean(Server.class).getPort());
    // With a 30-second timeout, tiSlow finishes with methodState 0. With 500 ms the call throws
    // IPCException, which shows tiSlow takes longer than that.
    Map<String, String> answer = helper.sendMessageToXenvironmentEngine(self, "tiSlow", Map.of(), TimeUnit.SECONDS, 30);
    assertEquals("0", answer.get("methodState"));
    assertThrows(IPCException.class, () -> helper.sendMessageToXenvironmentEngine(self, "tiSlow", Map.of(), TimeUnit.MILLISECONDS, 500));

    File marker = TestEngine.file("marker/ti-rpc.flg");
    marker.delete();
    TestEngine.bean(XenvironmentRpcCaller.class).sendRpcRequestToLead("tiMark", Map.of("marker_file", "marker/ti-rpc.flg"), true);
    // The marker is checked without waiting, so this call returns only after tiMark has run.
    assertTrue(marker.exists());
  }
}
