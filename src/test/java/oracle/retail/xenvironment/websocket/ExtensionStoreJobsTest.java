/*
 * Tests the websocket channel between the lead and an extension store. The lead is this engine,
 * and the extension store is a second engine process that @BeforeAll starts and @AfterAll
 * destroys. Setup waits for the second engine's startup line, inserts a temporary store request
 * and two service credentials into the lead's database, and runs the connectivity check; the tests
 * then run only after register 3 appears in the lead's registration data. The tests share that one
 * connection and run in method-name order, job1 to job7 and then last, which deletes the request.
 * run executes actions on the lead, remote executes them on the extension store over IPC on port
 * 9098, storeState calls the /storestate endpoint on a given port, and sql changes the lead's
 * StorePrimary database.
 */
package oracle.retail.xenvironment.websocket;

import static dtv.ipc.ActionState.SUCCESS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static oracle.retail.xenvironment.TestEngine.await;
import static oracle.retail.xenvironment.TestEngine.fields;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.TestEngine.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;
import dtv.ipc.ActionState;
import dtv.ipc.HostInfo;
import dtv.ipc.server.Server;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.net.SslUtils;
import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import oracle.retail.xcenter.CentralServerStandIn;
import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.websocket.protocol.StoreStateMessage;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketFile;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketResponse;
import oracle.retail.xstore.passwd.PasswordFile;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The lead's websocket channel to an extension store: the test engine is the lead (port 19098), with today's temporary
 * store request and the EXTENSION_STORE_XENV and IDCS credentials in its database; the extension store (register 3)
 * is the engine started as a program of its own in target/test-extstore on port 9098. The last test ends the request.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ExtensionStoreJobsTest {

  /**
   * The path is resolved relative to the engine's folder through TestEngine.file.
   */
  private static final File EXT = file("../test-extstore");
  /**
   * The timestamp is 86_400_000 ms (one day) ago, so credentials inserted with it are already in
   * effect.
   */
  private static final Timestamp YESTERDAY = new Timestamp(System.currentTimeMillis() - 86400000L);
  private static Process _ext;

  @BeforeAll
  static void startExtensionStoreAndConnect() throws Exception {
    // Makes sure the lead engine is up before the second engine starts.
    TestEngine.get();
    _ext = TestEngine.startOther("test-extstore", 3, List.of("extension.store=true", "environment.role=nonlead",
        "environment.type=thin", "environment.ipc.port=9098", "environment.fileserver.port=19299",
        "xstore.ipc.port=19297", "environment.gui.disabled=true", "registration.hostname=extstore",
        "rss.category.files.push_from_lead=true"));
    // Polls the second engine's console output until its startup chain has begun.
    await(() -> read(ext("out.txt")).contains("startup(CHAIN) -->"));
    // The request and the EXTENSION_STORE_XENV credential must exist before check(); the last test
    // shows that check throws without the credential.
    request();
    credential("EXTENSION_STORE_XENV", "tiWsLead", YESTERDAY);
    credential("IDCS", "tiWsClient1", YESTERDAY);
    check();
    await(() -> rdm().getDataForRegister(3L) != null);
  }

  @AfterAll
  static void stopExtensionStore() throws Exception {
    // Connectivity is ended and register 3 removed before the process is destroyed. The LIKE
    // pattern "tiWs%" covers every user these tests insert: tiWsLead, tiWsClient1 and tiWsClient2.
    TestEngine.bean(XenvWebSocketClient.class).endConnectivity();
    rdm().removeExtensionRegister();
    sql("DELETE FROM loc_temp_store_request WHERE request_id = ?", 7001);
    sql("DELETE FROM sec_service_credential WHERE user_name LIKE ?", "tiWs%");
    _ext.destroy();
    // Waits up to 30 seconds for the destroyed process to exit.
    _ext.waitFor(30, SECONDS);
  }

  private static File ext(String argPath) {
    return new File(EXT, argPath);
  }

  private static RegistrationDataManager rdm() {
    return TestEngine.bean(RegistrationDataManager.class);
  }

  private static void check() {
    TestEngine.bean(XenvExtensionStoreConnectivityCheck.class).check();
  }

  /** Runs SQL with parameters on the lead's database. */
  private static void sql(String argSql, Object... argValues) throws SQLException {
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection("StorePrimary");
        PreparedStatement st = c.prepareStatement(argSql)) {
      // Values are bound to the placeholders in order; JDBC indexes them from 1.
      for (int i = 0; i < argValues.length; i++) {
        st.setObject(i + 1, argValues[i]);
      }
      // executeUpdate only suits statements that return no result set, which is why reads on the
      // extension store go through extHasCredential instead.
      st.executeUpdate();
    }
  }

  /** Today's temporary store request of the lead's store, served on this machine. */
  private static void request() throws SQLException {
    // Start and end are both CURRENT_DATE, so the request covers only today. The assigned host is
    // the loopback address the tests run on, and request id 7001 is what teardown and the last
    // test delete.
    sql("INSERT INTO loc_temp_store_request (organization_id, rtl_loc_id, request_id, status_code, start_date, end_date,"
        + " assigned_server_host) VALUES (?, ?, ?, ?, CURRENT_DATE, CURRENT_DATE, ?)", 1, 101, 7001, "APPROVED", "127.0.0.1");
  }

  private static void credential(String argService, String argUser, Timestamp argEffective) throws SQLException {
    sql("INSERT INTO sec_service_credential (organization_id, service_id, effective_date, user_name, password)"
        + " VALUES (?, ?, ?, ?, ?)", 1, argService, argEffective, argUser, "secret");
  }

  private static ActionState run(String argAction, String... argFields) {
    // The action runs on the lead, and only its resulting ActionState is returned.
    return TestEngine.bean(ActionFactory.class).executeAction(argAction, fields(argFields), Optional.empty(),
        Optional.empty()).getActionState();
  }

  /** Runs an action on the extension store over IPC. */
  private static ActionState remote(String argAction, String... argFields) {
    // The reply's "methodState" value is turned back into an ActionState, so remote results
    // compare like local ones.
    return ActionState.forNumericResult(TestEngine.bean(IpcMessageHelper.class).sendMessageToXenvironmentEngine(
        HostInfo.make(InetAddress.getLoopbackAddress(), 9098), argAction, fields(argFields)).get("methodState"));
  }

  private static String storeState(int argPort, String argMethod, String... argFields) {
    // With port 9098 this reads or sets the extension store's state; the reply's "storeState"
    // value is returned as a string.
    return TestEngine.bean(IpcMessageHelper.class).sendMessageToIPCEndpoint(HostInfo.make(InetAddress
        .getLoopbackAddress(), argPort), "/storestate", argMethod, fields(argFields), false).get("storeState");
  }

  /** @return whether the extension store's database holds the IDCS credential of this user */
  private static boolean extHasCredential(String argUser) {
    // The query yields 0 when exactly one matching row exists and -1 when none does; the helper
    // treats a SUCCESS result of DatabaseMaintenance as "present".
    return remote("DatabaseMaintenance", "sql", "SELECT COUNT(*) - 1 FROM sec_service_credential WHERE service_id ="
        + " 'IDCS' AND user_name = '" + argUser + "'") == SUCCESS;
  }

  @Test
  void job1TheLeadConnectsAndBothSidesRegister() throws Exception {
    assertTrue(rdm().getDataForRegister(3L).isExtensionStoreServer());
    assertEquals("127.0.0.1", rdm().getDataForRegister(3L).getIp());
    // The lead's role must have been written into the extension store's registration data.
    await(() -> read(ext("res/data/registrationdata.json")).contains("\"role\" : \"lead\""));
    assertEquals(TestEngine.bean(SystemState.class).getCurrentStoreState().name(), storeState(9098, "getCurrentState"));
    // The IDCS credential inserted on the lead reaches the extension store's database.
    await(() -> extHasCredential("tiWsClient1"));
    check(); // the same request and credentials: the connection stays
    // A heartbeat from the extension store to register 1, answered over the channel, shows the
    // connection works in that direction too.
    assertEquals(SUCCESS, remote("SendEnvironmentRequestToList", "registers", "1", "action", "heartbeat",
        "wait_for_response", "true"));
  }

  @Test
  void job2ActionsRunAcrossBothWays() throws Exception {
    File forwarded = file("marker/tiWsFwd.flg");
    File listed = file("marker/tiWsList.flg");
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    XenvConfigKey<?> key = XenvConfigKey.valueOf("tiws.setting");
    try {
      // Each marker proves one path: a request forwarded to the lead, and a request sent to
      // register 1 through the list action.
      assertEquals(SUCCESS, remote("ForwardRequestToLead", "action", "testMk", "marker_file", "marker/tiWsFwd.flg"));
      await(forwarded::exists);
      assertEquals(SUCCESS, remote("SendEnvironmentRequestToList", "registers", "1", "action", "testMk", "args",
          "marker_file=marker/tiWsList.flg", "wait_for_response", "true"));
      await(listed::exists);
      assertEquals(SUCCESS, run("ConfigUpdate", "tiws.setting", "v1"));
      // A setting changed on the lead is written into the extension store's local config
      // properties.
      await(() -> read(ext("cust_config/version1/local_configupdate.properties")).contains("tiws.setting = v1"));
    } finally {
      // Cleanup removes both the local property and the system property, so later tests do not see
      // tiws.setting.
      forwarded.delete();
      listed.delete();
      props.deleteLocalProperty(key);
      System.clearProperty(key.getName());
    }
  }

  @Test
  void job3StoreStateSetOnEitherSideReachesTheOther() throws Exception {
    SystemState lead = TestEngine.bean(SystemState.class);
    SystemState.StoreState before = lead.getCurrentStoreState();
    try {
      // Set on the lead first, then on the extension store, to check both directions.
      assertEquals(SUCCESS, run("SetCurrentStoreState", "store_state", "STORE_OPEN"));
      await(() -> "STORE_OPEN".equals(storeState(9098, "getCurrentState")));
      // The extension store also writes its own store_open.flg marker.
      await(() -> ext("marker/store_open.flg").exists());
      storeState(9098, "setCurrentState", "storeState", "STORE_CLOSING");
      await(() -> lead.getCurrentStoreState() == SystemState.StoreState.STORE_CLOSING);
    } finally {
      // Restored without a broadcast, so the extension store is not told of the reset.
      lead.setCurrentStoreStateNoBroadcast(before);
    }
  }

  @Test
  void job4FilesLandUnderTheWwwRootWithTheirHashChecked() throws Exception {
    // The file is uploaded from the extension store's upload folder and lands under the lead's
    // www/upload.
    FileUtils.writeStringToFile(ext("upload/tiWs.txt"), "from the extension store", UTF_8);
    File landed = file("www/upload/tiWs.txt");
    try {
      assertEquals(SUCCESS, remote("UploadFilesToLead"));
      await(landed::exists);
      assertEquals("from the extension store", read(landed));
    } finally {
      landed.delete();
    }

    // to the extension store, with a follow-up action; a wrong hash keeps the file out, a path out of the root is refused
    File data = file("tiWs.txt");
    FileUtils.writeStringToFile(data, "from the lead", UTF_8);
    XenvWebSocketFile sent = new XenvWebSocketFile("feeds", data);
    SetOfHashes hashes = new SetOfHashes();
    hashes.update(data);
    Map<String, String> params = Map.of("marker_file", "marker/tiWsFile.flg");
    XenvWebSocketMessenger messenger = XenvWebSocketMessenger.getInstance();
    assertEquals(XenvWebSocketResponse.XenvWsResponseCode.OK, messenger.sendXenvMessageAndWait(new XenvWebSocketFile(
        "feeds/tiWs.txt", hashes.getHash("SHA-512"), sent._encodedFileData, "testMk", params)).responseCode);
    assertEquals("from the lead", read(ext("www/feeds/tiWs.txt")));
    await(() -> ext("marker/tiWsFile.flg").exists());
    assertEquals(XenvWebSocketResponse.XenvWsResponseCode.ERROR, messenger.sendXenvMessageAndWait(
        new XenvWebSocketFile("feeds/bad.txt", "0", sent._encodedFileData, "", null)).responseCode);
    assertFalse(ext("www/feeds/bad.txt").exists());
    assertEquals(XenvWebSocketResponse.XenvWsResponseCode.ERROR, messenger.sendXenvMessageAndWait(
        new XenvWebSocketFile("../tiWs.txt", sent._sha512hash, sent._encodedFileData, "", null)).responseCode);
    assertFalse(ext("tiWs.txt").exists());
    data.delete();
  }

  @Test
  void job5TheLeadsWebUiAsksTheExtensionStore() throws Exception {
    File marker = ext("marker/DISK_SPACE_LOW");
    FileUtils.writeStringToFile(marker, "disk nearly full", UTF_8);
    PasswordFile.main(new String[] {TestEngine.bean(XenvConfig.class).getPasswdFilePath(), "tiws", "pw51", "51",
        "XenvAdmin"});
    HttpClient http = HttpClient.newBuilder().sslContext(SslUtils.getDefaultSSLContext())
        .cookieHandler(new CookieManager()).build();
    String base = "https://127.0.0.1:" + TestEngine.bean(Server.class).getPort();
    http.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check")).header("Content-Type",
        "application/x-www-form-urlencoded").POST(BodyPublishers.ofString("j_username=51&j_password=pw51")).build(),
        BodyHandlers.discarding());
    Function<String, String> get = path -> {
      try {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), BodyHandlers.ofString()).body();
      } catch (IOException | InterruptedException ex) {
        // Errors are returned as text, so a failed request only makes the await condition or the
        // contains check fail.
        return ex.toString();
      }
    };
    // The alert for register 3 carries the marker file's content as its detail.
    await(() -> get.apply("/orest/alerts/3").contains("\"detail\":\"disk nearly full\""));
    assertTrue(get.apply("/rest/devices/3").contains("\"regNum\":3"));
    assertTrue(get.apply("/rest/appcontrol/3").contains("\"startAction\":\"StartXstore\""));
    assertEquals(204, http.send(HttpRequest.newBuilder(URI.create(base + "/orest/alerts/3/DISK_SPACE_LOW")).DELETE()
        .build(), BodyHandlers.discarding()).statusCode());
    // The DELETE answers 204 and removes the marker on the extension store.
    assertFalse(marker.exists());
  }

  @Test
  void job6TheCurrentServiceCredentialsAreStoredOnTheExtensionStore() throws Exception {
    // Effective one minute ago, this credential is newer than tiWsClient1's from yesterday, so it
    // is the current one the action sends.
    credential("IDCS", "tiWsClient2", new Timestamp(System.currentTimeMillis() - 60000L));
    assertEquals(SUCCESS, run("UpdateExtensionStoreIdcsInfo"));
    await(() -> extHasCredential("tiWsClient2"));
  }

  @Test
  void job7UpdatesArePushedAndFetchedByTheExtensionStore() throws Exception {
    // files: pushed by the lead (push_from_lead on the extension store); data: from the central server
    String name = "1_97_!!_tiWs.txt";
    FileUtils.writeStringToFile(file("updates/inbox/files/" + name), "update", UTF_8);
    file("updates/inbox/files/ready.flg").createNewFile();
    FileUtils.writeStringToFile(file("updates/inbox/data/" + name), "central", UTF_8);
    file("updates/inbox/data/ready.flg").createNewFile();
    XenvConfig c = TestEngine.bean(XenvConfig.class);
    CentralServerStandIn central = CentralServerStandIn.start(0, file("tiwscx"), new File(c.getServerKeystore()),
        DtvDecrypter.getInstance("config").decryptIfEncrypted(c.getEncryptedKeystorePassword()));
    FileUtils.writeStringToFile(file("tiwscx/download/" + name), "central", UTF_8);
    c.setXadminDeploymentDownloadURL("https://127.0.0.1:" + central.getPort() + "/xcenter/rest/download");
    try {
      assertEquals(SUCCESS, run("UpdateRSSFeeds"));
      await(() -> read(ext("www/updates/data/data-rss.xml")).contains(name));
      // The download URL set on the lead must reach the extension store's config before it can
      // fetch data updates.
      await(() -> read(ext("cust_config/version1/local_configupdate.properties")).contains("rest/download"));
      assertEquals(SUCCESS, run("UploadLatestUpdateToExtensionStore", "category", "files"));
      await(() -> "update".equals(read(ext("www/updates/files/" + name))));
      // One CheckUpdates on the extension store stages both the pushed file and the file from
      // central.
      assertEquals(SUCCESS, remote("CheckUpdates"));
      assertEquals("update", read(ext("updates/staging/files/" + name)));
      assertEquals("central", read(ext("updates/staging/data/" + name)));
    } finally {
      central.stop();
      TestEngine.bean(XenvProperties.class).removeLocalProperty(XenvConfigKey.valueOf("xadmin.deployment.download_url"));
      for (String dir : "updates/inbox/files updates/inbox/data www/updates/files www/updates/data".split(" ")) {
        FileUtils.deleteQuietly(file(dir + "/" + name));
      }
    }
  }

  @Test
  void lastWithoutARequestTheLeadDisconnectsAndDropsTheExtensionStore() throws Exception {
    sql("DELETE FROM loc_temp_store_request WHERE request_id = ?", 7001);
    check();
    // Without a request, the check drops register 3 and closes the socket, so sending fails with
    // IOException.
    assertNull(rdm().getDataForRegister(3L));
    assertThrows(IOException.class, () -> XenvWebSocketMessenger.getInstance().sendXenvMessage(
        new StoreStateMessage(SystemState.StoreState.STORE_OPEN)));
    // With no extension store to send to, the action still succeeds.
    assertEquals(SUCCESS, run("UpdateExtensionStoreIdcsInfo")); // nothing to send to
    await(() -> read(ext("out.txt")).contains("Client closed the connection"));

    // a request, but no credentials to sign in with
    sql("DELETE FROM sec_service_credential WHERE service_id = ?", "EXTENSION_STORE_XENV");
    request();
    // A request without the EXTENSION_STORE_XENV credential makes the check throw, naming the
    // missing credentials.
    assertTrue(assertThrows(RuntimeException.class, ExtensionStoreJobsTest::check).getMessage()
        .contains("Missing service credentials for EXTENSION_STORE_XENV"));
    // loaded later, they are used at the next check
    credential("EXTENSION_STORE_XENV", "tiWsLead", YESTERDAY);
    // Once the credential is back, the next check reconnects, leaving the state that @AfterAll
    // takes down.
    check();
    await(() -> rdm().getDataForRegister(3L) != null);
  }
}
