/*
 * These tests drive the engine's central-server actions and services against a loopback central
 * server whose files live under DIR. start() launches that server with the engine's own key store
 * and sets the xcenter.* system properties to its port. run() and state() execute named actions
 * through ActionFactory, waitFor() polls for asynchronous results, and queued() counts event files
 * waiting in res/data. Before each test DIR is emptied. After each test the server is stopped and
 * xcenter.* is cleared again. The cloud tests undo their settings and credentials with
 * forgetCloud(), which also restarts the engine.
 */
package oracle.retail.xenvironment.xcenter;

import static dtv.ipc.ActionState.BYPASS;
import static dtv.ipc.ActionState.DISABLED;
import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static dtv.ipc.ActionState.WARNING;
import static oracle.retail.xenvironment.TestEngine.bean;
import static oracle.retail.xenvironment.TestEngine.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;
import dtv.ipc.ActionState;
import dtv.ipc.server.IIpcSecretHolder;
import dtv.ipc.server.Server;
import dtv.service.ConflictException;
import dtv.servicex.impl.ServiceCredentialProvider;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.EncString;
import dtv.util.net.SslUtils;
import dtv.util.security.ICredentialProvider.ServiceCredentials;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import oracle.retail.deployment.enrollstore.EnrollStoreInfo;
import oracle.retail.xcenter.CentralServerStandIn;
import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.cloud.EnrollStoreServiceHelper;
import oracle.retail.xenvironment.xcenter.deployment.CancelledDeploymentsRequest;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterDeploymentLogMessage;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The central server jobs, with the stand-in server (folder "xcenter", the engine's key store) on loopback. */
class XcenterJobsTest {

  /**
   * DIR is resolved once through TestEngine.file and deleted before every test, so each test
   * starts the server with empty folders.
   */
  private static final File DIR = file("xcenter");
  private static final String OVR = "xstore.config.path.overrides.";
  /**
   * _server is set only by start() and is null in tests that never call it. A new test instance is
   * made for each test.
   */
  private CentralServerStandIn _server;

  /**
   * job1 passes the port it got from a first start back in here, so the server comes back on the
   * same port the engine was already told about. A key store password that is stored encrypted is
   * decrypted with the "config" decrypter first.
   */
  private int start(int argPort) throws Exception {
    XenvConfig config = bean(XenvConfig.class);
    _server = CentralServerStandIn.start(argPort, DIR, new File(config.getServerKeystore()),
        DtvDecrypter.getInstance("config").decryptIfEncrypted(config.getEncryptedKeystorePassword()));
    point(_server.getPort());
    return _server.getPort();
  }

  /** Points xcenter.* at a port (0: none). */
  private static void point(int argPort) {
    // Port 0 blanks the protocol and the port but keeps the host, which is the engine's state with
    // no central server.
    System.setProperty("xcenter.protocol", argPort == 0 ? "" : "https");
    System.setProperty("xcenter.host", "127.0.0.1");
    System.setProperty("xcenter.port", argPort == 0 ? "" : String.valueOf(argPort));
  }

  /** @return a file of the server's folder of organization 1, store 101 */
  private static File store(String argName) {
    // The server keeps one folder per organization and store. Here that is organization 1, store
    // 101, where files such as eventlog.log and configpath.properties live.
    return new File(DIR, "store/1-101/" + argName);
  }

  private static String text(File argFile) {
    try {
      return FileUtils.readFileToString(argFile, StandardCharsets.UTF_8);
    } catch (Exception ex) {
      // Any read failure, including a file that does not exist yet, gives "". contains() checks
      // then return false instead of throwing, so waitFor can poll files the server has not
      // written.
      return "";
    }
  }

  /** @param argParams name, value, ... */
  private static ActionResult run(String argName, String... argParams) {
    // The arguments are read as name/value pairs: run("X", "a", "1") passes {a=1}. An odd count
    // runs off the end of the array.
    Map<String, String> params = new HashMap<>();
    for (int i = 0; i < argParams.length; i += 2) {
      params.put(argParams[i], argParams[i + 1]);
    }
    return bean(ActionFactory.class).executeAction(argName, params, Optional.empty(), Optional.empty());
  }

  private static ActionState state(String argName, String... argParams) {
    return run(argName, argParams).getActionState();
  }

  private static void write(File argFile, String argText) throws Exception {
    FileUtils.writeStringToFile(argFile, argText, StandardCharsets.UTF_8);
  }

  private static boolean waitFor(BooleanSupplier argCondition) throws InterruptedException {
    // This polls for up to 150 × 100 ms. The last check is returned, so a condition that is met on
    // the final try still counts.
    for (int i = 0; i < 150 && !argCondition.getAsBoolean(); i++) { // 15 s
      Thread.sleep(100);
    }
    return argCondition.getAsBoolean();
  }

  private static int queued(String argText) {
    // Only files named Xcenter*.json that contain the text are counted, for example the events of
    // category "tc.category".
    File[] files = file("res/data").listFiles((d, n) -> n.matches("Xcenter.*\\.json"));
    return (int) List.of(files).stream().filter(f -> text(f).contains(argText)).count();
  }

  /** Forgets the cloud settings and credentials a test made, and restarts the engine. */
  private static void forgetCloud() throws Exception {
    // Each key is removed from both the local properties and the system properties. Otherwise a
    // value that is still set in either place would survive the restart.
    for (String key : "xcenter.tenancyid idp.connectionURL tc.config.path environment.polling.upload.url xcenter.protocol"
        .concat(" xcenter.host xcenter.port environment.role").split(" ")) {
      bean(XenvProperties.class).removeLocalProperty(XenvConfigKey.valueOf(key));
      System.clearProperty(key);
    }
    point(0);
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection("StorePrimary")) {
      // The credential property rows are deleted before the credential rows.
      for (String table : List.of("sec_service_credential_p", "sec_service_credential")) {
        c.prepareStatement("DELETE FROM " + table).executeUpdate();
      }
    }
    // The engine is restarted so it reloads the settings without the removed keys and credentials.
    TestEngine.restart();
  }

  @BeforeEach
  void clean() throws Exception {
    // TestEngine.get() runs before the server folder is deleted.
    TestEngine.get();
    FileUtils.deleteDirectory(DIR);
  }

  @AfterEach
  void stop() {
    if (_server != null) {
      // The server is stopped only when this test started one.
      _server.stop();
    }
    // xcenter.* is pointed at no server, so a later test starts without a central server.
    point(0);
  }

  @Test
  void job1ErrorsAreQueuedAndSentWhenTheServerAnswersRejectsGoToFailed() throws Exception {
    int port = start(0);
    // The server is stopped right away, so the engine knows its port but gets no answer from it.
    _server.stop();
    // tcErr ends in ERROR and leaves one queued event of category tc.category.
    assertEquals(ERROR, state("tcErr"));
    assertEquals(1, queued("tc.category"));
    // After 2.5 s the event is still queued: it is kept and not dropped while the server cannot be
    // reached.
    Thread.sleep(2500);
    assertEquals(1, queued("tc.category"), "kept while the server is down");
    // The server is restarted on the same port, and the queue must drain within 15 s. The server's
    // eventlog.log must then show the event at ERROR level.
    start(port);
    assertTrue(waitFor(() -> queued("tc.category") == 0));
    assertTrue(text(store("eventlog.log")).matches("(?s).*\"category\":\"tc.category\".*\"level\":\"ERROR\".*"));

    File bad = file("res/data/XcenterEventLogMessage." + System.currentTimeMillis() + ".json");
    // A message with the level "LOUD" is written straight into the queue with a unique timestamped
    // name. The server rejects it, so it must move to res/data/failed and leave the queue.
    write(bad, "{\"message\":\"m\",\"category\":\"c\",\"level\":\"LOUD\"}");
    assertTrue(waitFor(() -> file("res/data/failed/" + bad.getName()).isFile() && !bad.exists()));
  }

  @Test
  void job2ClockIsComparedWithTheServers() throws Exception {
    String check = "CheckSystemDateTime";
    // Without a central server the clock check gives WARNING, not ERROR.
    assertEquals(WARNING, state(check), "no central server");
    start(0);
    assertEquals(SUCCESS, state(check));
    // A clock offset of 600 seconds on the server makes the default check fail with ERROR. The
    // same offset passes when acceptable_delta is 11.
    write(new File(DIR, "standin.properties"), "clock.offset.seconds=600");
    assertEquals(ERROR, state(check));
    assertEquals(SUCCESS, state(check, "acceptable_delta", "11"));
    _server.stop();
    // Once the server is down, the result is WARNING again.
    assertEquals(WARNING, state(check), "server down");
  }

  @Test
  void job3ConfigPathIsFetchedMergedCopiedAndEdited() throws Exception {
    // The tcp folder is cleaned first. working_dir=tcp makes the action write
    // tcp/configpath.properties.
    TestEngine.clean("tcp");
    start(0);
    String[] here = {"working_dir", "tcp"};
    File served = store("configpath.properties");
    // $STORE_NUMBER$ must come back as 101, giving "s101". workstation.7 must be dropped, since
    // only this workstation's overrides are kept.
    write(served, "xstore.config.path.base.features=:a:b\n" + OVR + "store.1=s$STORE_NUMBER$\n" + OVR + "workstation.1=w1\n"
        + OVR + "workstation.7=w7\n");
    assertEquals(SUCCESS, state("RetrieveConfigPath", here));
    PropertiesConfiguration got = XenvFileUtils.loadProperties(file("tcp/configpath.properties"));
    assertEquals("s101", got.getString(OVR + "store.1"));
    assertEquals("w1", got.getString(OVR + "workstation.1"));
    assertNull(got.getString(OVR + "workstation.7"), "another workstation's");
    // The second fetch has no overrides. The new file lacks them, and the previous file is kept as
    // configpath.properties.001.
    write(served, "xstore.config.path.base.features=:a:b\n");
    state("RetrieveConfigPath", here);
    assertFalse(text(file("tcp/configpath.properties")).contains(OVR));
    assertTrue(text(file("tcp/configpath.properties.001")).contains(OVR + "store.1"));
    served.delete();
    // With the served file gone, the fetch gives WARNING and the local file is marked
    // update.failed=true.
    assertEquals(WARNING, state("RetrieveConfigPath", here));
    assertTrue(XenvFileUtils.loadProperties(file("tcp/configpath.properties")).getBoolean("update.failed"));

    // The copy goes from tcp to tcp/o/c and must carry the config path without the update.failed
    // flag.
    state("UpdateOtherAppConfigPath", "source", "tcp", "destination", "tcp/o", "destination_file_name", "c");
    assertTrue(text(file("tcp/o/c")).contains(":a:b") && !text(file("tcp/o/c")).contains("update.failed"));
    String[] edit = {"file", "tcp/o/c", "properties", "xstore.config.path.base.features", "value", ":x"};
    // ":x" is appended to the features value. The second run reports "already added", and the file
    // holds ":a:b:x" with ":x" only once.
    assertTrue(run("EditConfigPath", edit).getMessage().contains("Value ':x' added"));
    assertTrue(run("EditConfigPath", edit).getMessage().contains("Value ':x' was already added"));
    assertTrue(text(file("tcp/o/c")).contains(":a:b:x"));
  }

  /** Posts the lead's enrollment form as a browser would; @return status and page. */
  private static String[] enroll(String argForm) throws Exception {
    // The form is posted to the engine's own IPC port, not to the central server.
    URL url = new URL("https://127.0.0.1:" + bean(Server.class).getPort() + "/enroll");
    HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
    c.setSSLSocketFactory(SslUtils.getDefaultSSLContext().getSocketFactory());
    // Basic authentication uses the user "IPC2" with the engine's current IPC secret as the
    // password.
    String auth = "IPC2:" + EncString.getSensitiveData(bean(IIpcSecretHolder.class).currentPassword());
    c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
    c.setRequestProperty("Accept", "text/html");
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    c.setDoOutput(true);
    c.getOutputStream().write(argForm.getBytes(StandardCharsets.UTF_8));
    // For a status of 400 or more the body is read from the error stream, so the returned page
    // holds the server's error text too. The result is {status code, page}.
    try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
      return new String[] {String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }
  }

  @Test
  void job4LeadEnrollsTheStore() throws Exception {
    try {
      // The form carries the server's host and port, tenancy t1 and user admin, with the password
      // appended by each call. point(0) leaves the engine with no central server, so the address
      // comes only from the form.
      String form = "host=127.0.0.1&port=" + start(0) + "&tenancyid=t1&username=admin&password=";
      point(0);
      assertTrue(enroll(form)[1].contains("Enter the password."), "empty field refused");
      // A wrong password gives a page that mentions 401, and the server records no enrollment.
      assertTrue(enroll(form + "wrong")[1].contains("401"));
      assertFalse(new File(DIR, "enrolled.properties").exists());
      // With the right password the server records store 1-101, and the tenancy id t1 is saved
      // among the credential properties.
      assertTrue(enroll(form + "admin")[1].contains("The store is enrolled"));
      assertTrue(text(new File(DIR, "enrolled.properties")).contains("1-101="));
      assertTrue(bean(EnrollStoreServiceHelper.class).getServiceCredentialProperties().stream()
          .anyMatch(p -> "xcenter.tenancyid".equals(p.getPropertyCode()) && "t1".equals(p.getStringValue())));
      // The enrollment action runs after the page is answered. So this waits up to 15 s until no
      // action is active and xcenter.tenancyid has become t1.
      assertTrue(waitFor(() -> bean(ActionFactory.class).getActionTracker().getActiveActions().isEmpty()
          && "t1".equals(System.getProperty("xcenter.tenancyid"))), "CLOUD_ENROLL ran");
      assertEquals(":idcs:cloud", bean(XenvProperties.class).readLocalProperties().getString("tc.config.path"));
      assertTrue(enroll(form + "admin")[1].contains("had been enrolled before"));

      // With the environment role set to "nonlead", the enrollment form is refused with 403.
      bean(XenvProperties.class).setLocalProperty(XenvConfigKey.valueOf("environment.role"), "nonlead");
      assertEquals("403", enroll(form + "admin")[0]);
    } finally {
      forgetCloud();
    }
  }

  @Test
  void job5PendingCredentialsAreMigratedAndRenewed() throws Exception {
    // forgetCloud runs first, so earlier tests leave no pending credentials: migration is bypassed
    // and the credential change is disabled.
    forgetCloud();
    try {
      assertEquals(BYPASS, state("MigrateToCloudIf"));
      assertEquals(DISABLED, state("ChangeIdcsCredentials"));
      EnrollStoreInfo info = new EnrollStoreInfo();
      info.setClientId("tc-client");
      info.setClientSecret("tc-secret".toCharArray());
      // Storing pending credentials with the properties xcenter.host=h and idp.connectionURL=u
      // gives the migration something to do.
      bean(EnrollStoreServiceHelper.class).storeCredentials(info, Map.of("xcenter.host", "h", "idp.connectionURL", "u"));
      assertEquals(SUCCESS, state("MigrateToCloudIf"));
      PropertiesConfiguration local = bean(XenvProperties.class).readLocalProperties();
      assertEquals("h", local.getString("xcenter.host"));
      assertEquals("u", local.getString("idp.connectionURL"));
      assertEquals(":idcs:cloud", local.getString("tc.config.path"));
      // Migration copies h and u into the local properties, sets tc.config.path to ":idcs:cloud"
      // and sets the upload URL to empty. A second run finds nothing new and gives BYPASS.
      assertEquals("", local.getString("environment.polling.upload.url"));
      assertEquals(BYPASS, state("MigrateToCloudIf"), "nothing new");

      // Changing the credentials keeps the client id "tc-client" but replaces the secret. The run
      // after that reports the credentials as not yet expiring.
      assertEquals(SUCCESS, state("ChangeIdcsCredentials"));
      List<ServiceCredentials> valid = bean(ServiceCredentialProvider.class).getValidCredentials("IDCS");
      assertEquals("tc-client", valid.get(0).getUserName());
      assertNotEquals("tc-secret", EncString.getSensitiveData(valid.get(0).getPassword()));
      assertTrue(run("ChangeIdcsCredentials").getMessage().contains("do not expire until"));
    } finally {
      forgetCloud();
    }
  }

  @Test
  void job6DeploymentCallsAreAnsweredFromTheServersFiles() throws Exception {
    start(0);
    IXcenterServices services = bean(IXcenterServices.class);
    XenvConfig config = bean(XenvConfig.class);
    // Each line is an id with an optional date, and "#" lines are skipped. 6, with the date
    // 2999-01-01, is left out, while 5, with no date, and 7, with 2000-01-01, are returned as [5,
    // 7].
    write(store("cancelled.txt"), "5\n# comment\n6 2999-01-01\n7 2000-01-01\n");
    assertEquals(List.of(5L, 7L), services.getCancelledDeploymentIds(new CancelledDeploymentsRequest(config, new Date())));

    XcenterDeploymentLogMessage status = bean(XcenterEventLogMessageFactory.class)
        .newDeploymentFileDownloadLogMessage(5, "a.jar", DeploymentFileStatus.CANCELLED, "tc");
    bean(XcenterEventQueue.class).persistMessage(status);
    assertTrue(waitFor(() -> text(store("deploystatus.log")).contains("\"phase\":\"FILE_DOWNLOADED\"")));
    // The server already has this message, so sending it again directly throws ConflictException.
    assertThrows(ConflictException.class, () -> services.sendDeploymentLogMessage(status), "already known");

  }
}
