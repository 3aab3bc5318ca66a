/*
 * Tests the lead's update jobs by running named actions through ActionFactory against files in the
 * engine's working folder. One central server, started when a test first needs it, serves
 * manifests and downloads from the folder tucenter and keeps a deployment status log; the tests
 * read that log to check what was reported. Before each test, fresh empties the update folders,
 * data files and markers and recreates the update directories. Helpers write manifests and zips
 * and publish JREs, and waitFor polls for effects that arrive after an action returns.
 */
package oracle.retail.xenvironment.update;

import static dtv.ipc.ActionState.SUCCESS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static oracle.retail.xenvironment.TestEngine.bean;
import static oracle.retail.xenvironment.TestEngine.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.ActionState;
import dtv.ipc.HostInfo;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.jaxb.JaxbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.retail.xcenter.CentralServerStandIn;
import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.atoms.update.rss.Item;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The lead's side: central deployments (the stand-in server in folder "tucenter", data made here), the published
 * feeds and the POS application's update query. The test engine is the lead.
 */
class DeploymentJobsTest {
  /**
   * The server is shared by the class. It is null until central() first runs and is null again
   * after stopCentral.
   */
  private static CentralServerStandIn _central;

  /** Starts the central server once, with its deployment config pointing downloads at it. */
  static void central() throws Exception {
    if (_central == null) {
      // Deleting tucenter first means manifests left by an earlier run are never served.
      FileUtils.deleteDirectory(file("tucenter"));
      XenvConfig c = bean(XenvConfig.class);
      // Port 0 lets the server pick a free port. It uses the engine's key store and the decrypted
      // key store password.
      _central = CentralServerStandIn.start(0, file("tucenter"), new File(c.getServerKeystore()),
          DtvDecrypter.getInstance("config").decryptIfEncrypted(c.getEncryptedKeystorePassword()));
      point(_central.getPort());
      // The config sets a 10 timeout, 1 retry with an interval of 1, and downloads from url() with
      // the credentials u and p.
      write(store("updates/DeploymentConfig.xml"), "<DeploymentConfig xmlns=\"http://oracle/retail/xstore/deployment/"
          + "config\"><configuration><timeout>10</timeout><retries>1</retries><retryInterval>1</retryInterval>"
          + "<downloadUrl>" + url() + "</downloadUrl><downloadUsername>u</downloadUsername><downloadPassword>p"
          + "</downloadPassword></configuration></DeploymentConfig>");
    }
  }

  private static void point(int argPort) {
    // Port 0 resets the protocol and port properties to empty strings, while the host stays
    // 127.0.0.1.
    System.setProperty("xcenter.protocol", argPort == 0 ? "" : "https");
    System.setProperty("xcenter.host", "127.0.0.1");
    System.setProperty("xcenter.port", argPort == 0 ? "" : String.valueOf(argPort));
  }

  private static String url() {
    // The URL is built from the bound port, so it is only valid while _central is set.
    return "https://127.0.0.1:" + _central.getPort() + "/xcenter/rest/download";
  }

  @AfterAll
  static void stopCentral() throws IOException {
    if (_central != null) {
      _central.stop();
      _central = null;
      point(0);
      // Each of the six deployment settings is removed both as a local property and as a system
      // property, so later tests are not sent to the stopped server.
      for (String key : "download_url download_username download_password timeout retries retry_interval".split(" ")) {
        bean(XenvProperties.class).removeLocalProperty(XenvConfigKey.valueOf("xadmin.deployment." + key));
        System.clearProperty("xadmin.deployment." + key);
      }
    }
  }

  /** A fresh update area: no update folders, feeds, deployments, histories or markers of earlier runs. */
  @BeforeEach
  void setUp() throws Exception {
    fresh();
  }

  static void fresh() throws Exception {
    TestEngine.get();
    // Empties the three folders the update jobs read and write.
    for (String dir : "updates www/updates xstore/files".split(" ")) {
      TestEngine.clean(dir);
    }
    for (File f : file("res/data").listFiles((d, n) -> n.startsWith("deployments.xml") || n.startsWith("update-"))) {
      f.delete();
    }
    // Deletes markers named found_deployment*, *applyTrack, tu* and update_pending*.
    for (File f : file("marker").listFiles((d, n) -> n.matches("found_deployment.*|.*applyTrack|tu.*|update_pending.*"))) {
      f.delete();
    }
    // CreateUpdateDirectories rebuilds the folders cleaned above.
    assertEquals(SUCCESS, run("CreateUpdateDirectories"));
  }

  static ActionState run(String argAction, String... argFields) {
    // argFields holds name/value pairs; for example "category_to_update", "jre" gives one field.
    // Only the resulting state is returned.
    Map<String, String> fields = new HashMap<>();
    for (int i = 0; i < argFields.length; i += 2) {
      fields.put(argFields[i], argFields[i + 1]);
    }
    return bean(ActionFactory.class).executeAction(argAction, fields, Optional.empty(), Optional.empty())
        .getActionState();
  }

  static File write(String argPath, String argText) throws IOException {
    File f = file(argPath);
    FileUtils.writeStringToFile(f, argText, UTF_8);
    return f;
  }

  static String read(String argPath) {
    try {
      return FileUtils.readFileToString(file(argPath), UTF_8);
    } catch (IOException ex) {
      // A missing or unreadable file reads as "", so the contains checks and reported treat it as
      // not there yet.
      return "";
    }
  }

  /** A zip of name/text pairs. */
  static File zip(String argPath, String... argEntries) throws IOException {
    file(argPath).getParentFile().mkdirs();
    // Each pair is a name then its text. Closing the stream in try completes the zip before its
    // file is returned.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file(argPath)))) {
      for (int i = 0; i < argEntries.length; i += 2) {
        out.putNextEntry(new ZipEntry(argEntries[i]));
        out.write(argEntries[i + 1].getBytes(UTF_8));
      }
    }
    return file(argPath);
  }

  static String sha512(File argFile) throws Exception {
    // Gives the lower-case hex SHA-512 of the whole file, the form the manifests, feed items and
    // update answers carry.
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(argFile.toPath())));
  }

  static String store(String argName) {
    return "tucenter/store/1-101/" + argName;
  }

  static boolean waitFor(BooleanSupplier argCondition) throws InterruptedException {
    // Checks at most 150 times, 100 ms apart. The final check after the loop decides the result,
    // so a condition that turns true at the end still counts.
    for (int i = 0; i < 150 && !argCondition.getAsBoolean(); i++) { // 15 s
      Thread.sleep(100);
    }
    return argCondition.getAsBoolean();
  }

  /** Waits until the central server has the deployment status line holding all the texts. */
  static boolean reported(String... argTexts) throws InterruptedException {
    // All texts must be on a single line. A missing log reads as "" and gives false.
    return waitFor(() -> read(store("deploystatus.log")).lines()
        .anyMatch(l -> java.util.Arrays.stream(argTexts).allMatch(l::contains)));
  }

  /** A deployment manifest of the central server; updates are type, name, download and apply priority, hash. */
  private static void manifest(long argId, String... argUpdates) throws IOException {
    StringBuilder xml = new StringBuilder("<DeploymentManifest xmlns=\"http://oracle/retail/xstore/deployment/manifest\">"
        + "<deploymentId>" + argId + "</deploymentId><updates>");
    // Takes five strings per update, so 10 strings make two updates.
    for (int i = 0; i < argUpdates.length; i += 5) {
      xml.append("<update><type>" + argUpdates[i] + "</type><relativeUrl>" + argUpdates[i + 1] + "</relativeUrl>"
          + "<downloadPriority>" + argUpdates[i + 2] + "</downloadPriority><applyPriority>" + argUpdates[i + 3]
          + "</applyPriority><sha512>" + argUpdates[i + 4] + "</sha512></update>");
    }
    write(store("updates/DeploymentManifest" + argId + ".xml"), xml + "</updates></DeploymentManifest>");
  }

  @Test
  void job1LeadFetchesDeploymentsDownloadsReportsExpiresCancelsAndPromotes() throws Exception {
    central();
    // These hashes are the real ones of the served files a.txt and c.txt.
    String a = sha512(write("tucenter/download/1_21_!!_a.txt", "A"));
    String c = sha512(write("tucenter/download/1_23_!!_c.txt", "C"));
    write("tucenter/download/1_22_!!_bad.txt", "tampered");
    // Deployment 21 also lists gone.txt, a file the server does not have.
    manifest(21, "FILE", "1_21_!!_a.txt", "IMMEDIATE", "IMMEDIATE", a, "FILE", "1_21_!!_gone.txt", "IMMEDIATE",
        "IMMEDIATE", a);
    // bad.txt is served as "tampered" but claims a.txt's hash, so its download fails the hash
    // check.
    manifest(22, "FILE", "1_22_!!_bad.txt", "IMMEDIATE", "IMMEDIATE", a);
    // Deployment 23 downloads now but applies at store close, so its file goes to the close
    // folder.
    manifest(23, "FILE", "1_23_!!_c.txt", "IMMEDIATE", "STORE_CLOSE", c);
    manifest(24, "XSTORE", "1_24_!!_x.jar", "STORE_CLOSE", "IMMEDIATE", c);
    assertEquals(SUCCESS, run("GetPendingDeployments"));
    assertEquals("A", read("updates/inbox/files/1_21_!!_a.txt"));
    assertTrue(file("updates/inbox/files/ready.flg").exists());
    assertEquals("C", read("updates/close/files/1_23_!!_c.txt"));
    assertFalse(file("updates/inbox/files/1_22_!!_bad.txt").exists());
    // A deployment with a failed download gets no found marker.
    assertFalse(file("marker/found_deployment_22.ok").exists());
    assertTrue(file("marker/found_deployment_21.ok").exists());
    // The missing file stays recorded in the deployments data so it can be retried.
    assertTrue(read("res/data/deployments.xml").contains("1_21_!!_gone.txt"));
    assertTrue(read("res/data/deployments.xml").contains("1_24_!!_x.jar")); // STORE_CLOSE: at store close
    assertEquals(url(), bean(XenvConfig.class).getXadminDeploymentDownloadURL());
    // The flag shows up some time after the action returns, so this polls for it.
    assertTrue(waitFor(() -> file("marker/tuRouted.flg").exists()));
    assertTrue(reported("\"id\":21", "MANIFEST_DOWNLOADED"));
    assertTrue(reported("a.txt", "FILE_DOWNLOADED", "SUCCESS"));
    assertTrue(reported("bad.txt", "FILE_DOWNLOADED", "ERROR"));

    // a file not downloaded stays until retry_expiration (30 days) after its first attempt, then goes with a report
    file(store("updates/DeploymentManifest22.xml")).delete();
    assertEquals(SUCCESS, run("GetPendingDeployments"));
    String data = read("res/data/deployments.xml");
    assertTrue(data.contains("1_21_!!_gone.txt") && data.contains("404"), data);
    // Sets the first recorded initialDownloadAttempt to 1 ms after the epoch, far beyond the 30
    // days.
    write("res/data/deployments.xml", data.replaceFirst("<initialDownloadAttempt>\\d+", "<initialDownloadAttempt>1"));
    assertEquals(SUCCESS, run("GetPendingDeployments"));
    assertFalse(read("res/data/deployments.xml").contains("gone.txt"));
    assertTrue(reported("gone.txt", "FILE_DOWNLOADED", "ERROR", "404"));
    assertFalse(file("updates/inbox/files/1_21_!!_a.txt").exists()); // the whole deployment goes

    // at store close the store-close files join the immediate ones; a cancelled deployment's files are removed
    assertEquals(SUCCESS, run("MoveCloseTimeApplyToImmediateApply"));
    assertEquals("C", read("updates/inbox/files/1_23_!!_c.txt"));
    assertFalse(file("updates/close/files/1_23_!!_c.txt").exists());
    // Lists deployment ids 23 and 24, one per line.
    write(store("cancelled.txt"), "23\n24\n");
    assertEquals(SUCCESS, run("CheckAndRemoveCancelledDeployments"));
    assertFalse(file("updates/inbox/files/1_23_!!_c.txt").exists());
    assertTrue(reported("c.txt", "FILE_APPLIED", "CANCELLED"));
    // Deployment 24 is cancelled, so it is dropped instead of being downloaded at store close.
    assertEquals(SUCCESS, run("GetStoreCloseDeployments"));
    assertFalse(read("res/data/deployments.xml").contains("x.jar"));
    assertTrue(reported("x.jar", "FILE_DOWNLOADED", "CANCELLED"));
    // Deleting the file keeps the cancellation from affecting later tests.
    file(store("cancelled.txt")).delete();
  }

  /** Publishes a JRE zip of that Java version in the lead's jre feed. */
  static File publishJre(String argName, String argVersion) throws Exception {
    // The feed reads the Java version from jre/release inside the zip.
    zip("updates/inbox/jre/" + argName, "jre/release", "JAVA_VERSION=\"" + argVersion + "\"\n");
    // ready.flg marks the inbox as ready to publish.
    write("updates/inbox/jre/ready.flg", "");
    assertEquals(SUCCESS, run("UpdateRSSFeeds", "category_to_update", "jre"));
    return file("www/updates/jre/" + argName);
  }

  @Test
  void job2FeedsPublishReadyFilesAndExpireOldOnes() throws Exception {
    File old = publishJre("1_31_!!_old.zip", "17.0.1");
    zip("updates/inbox/jre/1_32_!!_new.zip", "jre/release", "JAVA_VERSION=\"17.0.2\"\n");
    assertEquals(SUCCESS, run("UpdateRSSFeeds", "category_to_update", "jre"));
    assertTrue(file("updates/inbox/jre/1_32_!!_new.zip").exists()); // not ready: no marker
    // Dating the old zip 31 days back (31 × 86,400,000 ms) makes it old enough to expire on the
    // next publish.
    old.setLastModified(System.currentTimeMillis() - 31L * 86400000);
    write("updates/inbox/jre/ready.flg", "");
    assertEquals(SUCCESS, run("UpdateRSSFeeds", "category_to_update", "jre"));
    assertFalse(old.exists());
    // Publishing consumes the ready marker.
    assertFalse(file("updates/inbox/jre/ready.flg").exists());
    EnvRSS feed = JaxbHelper.unmarshalXml(EnvRSS.class, file("www/updates/jre/jre-rss.xml"));
    // Only the new zip remains in the feed once the old one has expired.
    assertEquals(1, feed.getChannel().getItems().size());
    Item item = feed.getChannel().getItems().get(0);
    assertEquals("1_32_!!_new.zip", item.getTitle());
    assertEquals("17.0.2", item.getJavaVersion());
    assertEquals(sha512(file("www/updates/jre/1_32_!!_new.zip")), item.getHash());
    // The link points at the file server port, with "!" URL-encoded as %21.
    assertTrue(item.getLink().endsWith(":" + bean(XenvConfig.class).getEnvironmentFileServerPort()
        + "/updates/jre/1_32_%21%21_new.zip"), item.getLink());
  }

  @Test
  void job8PosUpdateQueryAnswersTheNewestMatchingItemOfTheLeadsFeed() throws Exception {
    File zip = publishJre("1_81_!!_jre.zip", "17.0.81");
    // The map is mutable because java-version is changed for the second query.
    Map<String, String> params = new HashMap<>(Map.of("category", "jre", "java-version", "17.0.81"));
    HostInfo engine = HostInfo.make("127.0.0.1", bean(XenvConfig.class).getEnvironmentIpcPort());
    Map<String, String> answer = bean(IpcMessageHelper.class).sendMessageToIPCEndpoint(engine, "/update", "update",
        params, true);
    // The answer's url is the published zip, with "!" encoded as %21.
    assertTrue(answer.get("url").endsWith("/updates/jre/1_81_%21%21_jre.zip"), answer.toString());
    assertEquals(sha512(zip), answer.get("hash"));
    assertEquals("SHA-512", answer.get("hashType"));
    // Version 1.8 matches no item in the feed, so the answer carries no url.
    params.put("java-version", "1.8");
    assertFalse(bean(IpcMessageHelper.class).sendMessageToIPCEndpoint(engine, "/update", "update", params, true)
        .containsKey("url"));
  }
}
