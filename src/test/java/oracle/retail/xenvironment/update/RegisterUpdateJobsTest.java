/*
 * Tests the update jobs each register runs. Every test writes files into the engine's folders
 * (feed inbox, staging, markers), runs named actions through DeploymentJobsTest's run, and asserts
 * the ActionState each action returns. It then checks what the actions left behind: staged or
 * removed files, download history, marker files, and entries found through reported.
 * DeploymentJobsTest.fresh runs before every test, and the central server is stopped once after
 * all of them. Tests 6 and 7 depend on timing: they sleep and poll with waitFor for marker files
 * that appear asynchronously.
 */
package oracle.retail.xenvironment.update;

import static dtv.ipc.ActionState.BYPASS;
import static dtv.ipc.ActionState.SUCCESS;
import static dtv.ipc.ActionState.WARNING;
import static oracle.retail.xenvironment.TestEngine.bean;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.update.DeploymentJobsTest.central;
import static oracle.retail.xenvironment.update.DeploymentJobsTest.read;
import static oracle.retail.xenvironment.update.DeploymentJobsTest.reported;
import static oracle.retail.xenvironment.update.DeploymentJobsTest.run;
import static oracle.retail.xenvironment.update.DeploymentJobsTest.waitFor;
import static oracle.retail.xenvironment.update.DeploymentJobsTest.write;
import static oracle.retail.xenvironment.update.DeploymentJobsTest.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.util.crypto.DtvDecrypter;
import dtv.util.jaxb.JaxbHelper;
import dtv.util.xenvironment.PendingUpdateData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every register's side: fetching the lead's feeds, applying and staging updates, the grace period, readiness. */
class RegisterUpdateJobsTest {

  @BeforeEach
  void setUp() throws Exception {
    // Uses the same preparation as DeploymentJobsTest, so both classes start each test from the
    // same state.
    DeploymentJobsTest.fresh();
  }

  @AfterAll
  static void stop() throws Exception {
    // Must be static under JUnit's default per-method lifecycle; it stops the central server that
    // the tests calling central() rely on.
    DeploymentJobsTest.stopCentral();
  }

  /** The program an update jar runs: writes "ran" into the file given. */
  public static class UpdateMain {
    public static void main(String[] argArgs) throws Exception {
      // Test 4 passes a path as updateparams and reads "ran" back, so the file's content proves
      // the jar really ran and received that path as its first argument.
      Files.writeString(Path.of(argArgs[0]), "ran");
    }
  }

  /** An update jar running {@link UpdateMain}, holding the named extra entries; signed unless told otherwise. */
  private static File jar(String argPath, boolean argSign, String... argEntries) throws Exception {
    Manifest m = new Manifest();
    m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // Main-Class lets the update jar be started as a program without naming the class.
    m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, UpdateMain.class.getName());
    File f = file(argPath);
    f.getParentFile().mkdirs();
    // The nested class's binary name contains "$", giving for example
    // "oracle/retail/xenvironment/update/RegisterUpdateJobsTest$UpdateMain.class", which is the
    // entry path and resource name the class loader expects.
    String cls = UpdateMain.class.getName().replace('.', '/') + ".class";
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), m)) {
      out.putNextEntry(new JarEntry(cls));
      // The leading "/" makes the resource path absolute, so the compiled class bytes are copied
      // from the test classpath into the jar.
      out.write(UpdateMain.class.getResourceAsStream("/" + cls).readAllBytes());
      for (String entry : argEntries) {
        // Extra entries are written with no content; test 5 only needs the name "xenvironment.zip"
        // to be present.
        out.putNextEntry(new JarEntry(entry));
      }
    }
    if (argSign) { // <jar>.sig with the engine's key, whose certificate res/ssl/.truststore holds
      XenvConfig c = bean(XenvConfig.class);
      // The same decrypted password opens both the keystore and the key entry inside it.
      char[] pw = DtvDecrypter.getInstance("config").decryptIfEncrypted(c.getEncryptedKeystorePassword()).toCharArray();
      Signature s = Signature.getInstance("SHA256withRSA");
      s.initSign((PrivateKey) KeyStore.getInstance(new File(c.getServerKeystore()), pw).getKey(c.getServerKeyalias(), pw));
      // Signing happens after the try block has closed the jar, so the signature covers the
      // finished bytes; signing an unclosed stream would hash an incomplete file.
      s.update(Files.readAllBytes(f.toPath()));
      Files.write(Path.of(f.getPath() + ".sig"), s.sign());
    }
    return f;
  }

  @Test
  void job3RegisterFetchesNewFilesOfTheLeadsFeedsWithTheirHashChecked() throws Exception {
    write("updates/inbox/files/1_31_!!_a.txt", "A").setLastModified(1_000_000_000_000L);
    write("updates/inbox/files/1_31_!!_b.txt", "B");
    write("updates/inbox/files/1_31_!!_b.txt.SHA-512", "0badbad0"); // the feed gives a wrong hash
    // ready.flg is written last, after every file of the feed exists.
    write("updates/inbox/files/ready.flg", "");
    assertEquals(SUCCESS, run("UpdateRSSFeeds", "category_to_update", "files"));
    // Nothing is staged yet, so the action bypasses.
    assertEquals(BYPASS, run("BypassIfNoUpdatesToApply"));
    assertEquals(SUCCESS, run("CheckUpdates", "category", "files"));
    assertEquals("A", read("updates/staging/files/1_31_!!_a.txt"));
    assertEquals(1_000_000_000_000L, file("updates/staging/files/1_31_!!_a.txt").lastModified());
    // b.txt is left out because its content does not match the published hash.
    assertFalse(file("updates/staging/files/1_31_!!_b.txt").exists());
    String history = read("res/data/update-download-history-files.xml");
    assertTrue(history.contains("1_31_!!_a.txt") && !history.contains("1_31_!!_b.txt"), history);
    // Nothing new is on the feed now, so with bypass_if_none_found the check bypasses instead of
    // succeeding.
    assertEquals(BYPASS, run("CheckUpdates", "category", "files", "bypass_if_none_found", "true", "retries", "0"));
    assertEquals(SUCCESS, run("BypassIfNoUpdatesToApply"));
    // Only ordinary staged files exist, so the prestart check bypasses.
    assertEquals(BYPASS, run("BypassIfNoPrestartUpdatesToApply"));
    // the files category checks time stamps: the same file published again, newer, is fetched again
    write("updates/inbox/files/1_31_!!_a.txt", "A").setLastModified(2_000_000_000_000L);
    write("updates/inbox/files/ready.flg", "");
    assertEquals(SUCCESS, run("UpdateRSSFeeds", "category_to_update", "files"));
    assertEquals(SUCCESS, run("CheckUpdates", "category", "files"));
    assertEquals(2_000_000_000_000L, file("updates/staging/files/1_31_!!_a.txt").lastModified());
  }

  @Test
  void job4SignedJarsRunXadminZipsAndFilesApplyEachReported() throws Exception {
    // Reports of applied files are checked through reported, so central() is started first.
    central();
    jar("updates/staging/xstore/1_41_!!_upd.jar", true);
    assertEquals(SUCCESS, run("ApplyJarUpdates", "updateparams", file("updates/ran.txt").getPath()));
    assertEquals("ran", read("updates/ran.txt"));
    assertFalse(file("updates/staging/xstore/1_41_!!_upd.jar").exists());
    // The id comes from the file name: "1_41_!!_upd.jar" gives 41.
    assertTrue(reported("\"id\":41", "FILE_APPLIED", "SUCCESS", "upd.jar"));
    jar("updates/staging/xstore/1_42_!!_unsigned.jar", false);
    // The unsigned jar yields WARNING; it is not run and stays in staging, and an ERROR mentioning
    // the signature is reported.
    assertEquals(WARNING, run("ApplyJarUpdates", "updateparams", file("updates/ran2.txt").getPath()));
    assertFalse(file("updates/ran2.txt").exists());
    assertTrue(file("updates/staging/xstore/1_42_!!_unsigned.jar").exists());
    assertTrue(reported("\"id\":42", "FILE_APPLIED", "ERROR", "Signature"));

    // Arguments alternate entry path and content. The SQL matches no rows (WHERE 1 = 0), so only
    // its entry in dataloader/summary.ini is checked, not any data change.
    zip("updates/staging/xadmin/1_43_!!_cfg.zip", "config/c.xml", "<c/>", "version/v.txt", "4.3", "xstore/p.txt",
        "P", "data/tu43.sql", "UPDATE ctl_event_log SET source = 'xstore' WHERE 1 = 0");
    assertEquals(SUCCESS, run("ApplyXadminUpdates"));
    assertEquals("<c/>", read("xstore/config/c.xml"));
    assertEquals("4.3", read("xstore/version/v.txt"));
    assertEquals("P", read("xstore/p.txt"));
    assertTrue(read("dataloader/summary.ini").contains("[tu43.sql]"));
    assertTrue(reported("\"id\":43", "FILE_APPLIED", "SUCCESS", "cfg.zip"));

    write("xstore/files/m.txt", "old");
    write("updates/staging/files/1_44_!!_m.txt", "new");
    assertEquals(SUCCESS, run("ApplyMoveFileUpdates"));
    assertEquals("new", read("xstore/files/m.txt"));
    // The replaced file is kept with the suffix .001.
    assertEquals("old", read("xstore/files/m.txt.001"));
    assertTrue(reported("\"id\":44", "FILE_APPLIED", "SUCCESS"));
  }

  @Test
  void job5UpgradesAreStagedForTheWrapperAndReportedAfterTheRestart() throws Exception {
    central();
    // Besides being signed, this jar holds an empty xenvironment.zip entry, which test 5 needs.
    jar("updates/staging/xstore/1_51_!!_xenv.jar", true, "xenvironment.zip");
    zip("updates/staging/jre/1_52_!!_jre.zip", "jre/release", "JAVA_VERSION=\"17.0.52\"\n");
    assertEquals(SUCCESS, run("StageXenvUpgrade"));
    assertTrue(file("updates/prestart/1_51_!!_xenv.jar").exists());
    // The signature file no longer remains in staging once the jar has moved to prestart.
    assertFalse(file("updates/staging/xstore/1_51_!!_xenv.jar.sig").exists());
    assertEquals(SUCCESS, run("StageJreUpdate"));
    assertTrue(read("updates/jre/jre/release").contains("17.0.52"));
    assertEquals(SUCCESS, run("BypassIfNoPrestartUpdatesToApply"));
    assertTrue(file("marker/1_51_!!_xenv.jar.applyTrack").exists() && file("marker/1_52_!!_jre.zip.applyTrack").exists());
    // The applyTrack markers must survive until the restart; after the restart they are removed
    // and both ids are reported as applied.
    TestEngine.restart();
    assertFalse(file("marker/1_51_!!_xenv.jar.applyTrack").exists());
    assertTrue(reported("\"id\":51", "FILE_APPLIED", "SUCCESS", "restart"));
    assertTrue(reported("\"id\":52", "FILE_APPLIED", "SUCCESS", "restart"));
  }

  @Test
  void job6PendingMarkerHoldsTheLeadsTimeAndTheUpdateRunsAfterGraceAndRequiredPeriod() throws Exception {
    File marker = bean(XenvConfig.class).getPendingUpdateMarkerName();
    long before = System.currentTimeMillis();
    assertEquals(SUCCESS, run("NotifyUpdatePending", "action", "tuSlowPending", "registers", "1"));
    assertTrue(waitFor(marker::exists));
    Thread.sleep(200);
    // The grace period start is a local date-time string, converted through the system zone to
    // epoch milliseconds so it can be compared with file times.
    long sent = LocalDateTime.parse(JaxbHelper.unmarshalXml(PendingUpdateData.class, marker).getGracePeriodStartTime())
        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    // The marker holds the time the notification was sent, not the time it was written. For
    // example, before 10_000, sent 10_005 and marker written at 10_950 gives 945 ≥ 900; the 1 ms
    // allowance covers clock rounding.
    assertTrue(sent >= before - 1 && marker.lastModified() - sent >= 900, sent + " " + marker.lastModified());
    Thread.sleep(1500);
    assertFalse(file("marker/tuUpdated.flg").exists()); // within the grace period
    // A start time in the year 2000 puts both the grace and the required period in the past, so
    // the pending update runs and its marker is removed.
    assertEquals(SUCCESS, run("CreateUpdatePendingMarker", "localDateTime", "2000-01-01T00:00:00"));
    assertTrue(waitFor(() -> file("marker/tuUpdated.flg").exists() && !marker.exists()));
  }

  @Test
  void job7UpdateStartsOnceEveryApplicationAndRegisterIsReady() throws Exception {
    long me = bean(XenvConfig.class).getRegisterNumber();
    for (SystemInformation other : bean(RegistrationDataManager.class).getData().toList()) {
      // Marking every other register ready leaves only this register's applications to report.
      if (other.getRegNum() != me) { // the other registers of the registration data told the lead already
        assertEquals(SUCCESS, run("RegisterReadyForUpdate", "registerNumber", String.valueOf(other.getRegNum())));
      }
    }
    assertEquals(SUCCESS, run("ApplicationReadyForUpdate", "xstore.application.type", "DESKTOP"));
    Thread.sleep(500);
    // Half a second after DESKTOP alone is ready, the update has still not started.
    assertFalse(file("marker/tuUpdated.flg").exists());
    assertEquals(SUCCESS, run("ApplicationReadyForUpdate", "xstore.application.type", "MOBILE_SERVER"));
    assertTrue(waitFor(() -> file("marker/tuUpdated.flg").exists()));
  }
}
