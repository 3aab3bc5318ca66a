/*
 * Runs the shipped actions that write settings files, switch disaster-recovery mode and import a
 * certificate, then checks the files, properties and key stores they leave. The tests change
 * system properties, local properties and user.home. Each test puts them back in a finally block,
 * and settingsFiles also restarts the engine, so later tests see the usual configuration.
 */
package oracle.retail.xenvironment.atoms;

import static dtv.ipc.ActionState.BYPASS;
import static dtv.ipc.ActionState.DISABLED;
import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static oracle.retail.xenvironment.TestEngine.file;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.ActionState;
import dtv.util.crypto.DtvDecrypter;

import java.io.File;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.retail.xcenter.CentralServerStandIn;
import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** The shipped settings-file, disaster-recovery and certificate actions. */
class SettingsAtomsTest {

  /**
   * The property key that the Copy*CloudConfigPath actions copy into the POS and xservices
   * property files.
   */
  private static final String EXT = "xstore.config.path.global.extensions";

  /**
   * Both optional arguments are empty, and only the resulting state is returned.
   */
  private static ActionState run(String argName, Map<String, String> argFields) {
    return TestEngine.bean(ActionFactory.class)
        .executeAction(argName, argFields, Optional.empty(), Optional.empty()).getActionState();
  }

  /**
   * Loads the whole properties file on every call and returns a single key, or null if the key is
   * absent.
   */
  private static String value(String argFile, String argKey) throws Exception {
    return XenvFileUtils.loadProperties(file(argFile)).getString(argKey);
  }

  @Test
  void settingsFiles() throws Exception {
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    // Saved so that the finally block can restore it after the test points user.home at a test
    // folder.
    String home = System.getProperty("user.home");
    try {
      for (String name : List.of("CreateVersionProperties", "SetInstallxRole", "CopyLocationToXstore",
          "CopyCloudConfigPathToXstore", "CopyLocationToXservices")) {
        // Each action is named in the failure message, so a failure shows which one broke.
        assertEquals(SUCCESS, run(name, null), name);
      }
      assertEquals("0", value("version.properties", "environment.tsversion"));
      assertEquals("lead", value("xstore/xstore.properties", "installx.role"));
      assertEquals("101", value("xstore/xstore.properties", "dtv.location.storeNumber"));
      // The property is still unset at this point, so the Xstore file is expected to have no such
      // key.
      assertNull(value("xstore/xstore.properties", EXT));
      String xservices = "../xstoredata/xservices/xservices-config/xservices.properties";
      assertEquals("1", value(xservices, "dtv.location.organizationId"));
      // Setting the system property before this run makes the action copy that value into
      // xservices.properties.
      System.setProperty(EXT, "test:cloud");
      assertEquals(SUCCESS, run("CopyCloudConfigPathToXservices", null));
      assertEquals("test:cloud", value(xservices, EXT));

      FileUtils.writeStringToFile(file("home/.installx.registry.properties"), "xstoreshared=/srv/shared", "UTF-8");
      // The action reads the registry file from user.home, so user.home is pointed at the folder
      // that holds the file written just above.
      System.setProperty("user.home", file("home").getPath());
      assertEquals(SUCCESS, run("SharedDirFromRegistry", null));
      assertEquals("/srv/shared", props.get("dir.data.shared"));
      // The test expects this action to bypass, with no polling upload URL configured.
      assertEquals(BYPASS, run("BypassIfNoPollingUploadUrl", null));
    } finally {
      System.setProperty(EXT, "test");
      System.setProperty("user.home", home);
      props.removeLocalProperty(XenvConfigKey.valueOf("dir.data.shared"));
      System.clearProperty("dir.data.shared");
      FileUtils.deleteDirectory(file("../xstoredata"));
      // The restart makes the engine drop anything it kept from the changed properties.
      TestEngine.restart();
    }
  }

  @Test
  void disasterRecoveryMode() throws Exception {
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    SystemState state = TestEngine.bean(SystemState.class);
    XenvConfig config = TestEngine.bean(XenvConfig.class);
    // Serves a central server from drcentral using the engine's own server key store and its
    // decrypted password. The test then points xcenter.protocol and xcenter.port at that server.
    CentralServerStandIn central = CentralServerStandIn.start(0, file("drcentral"),
        new File(config.getServerKeystore()),
        DtvDecrypter.getInstance("config").decryptIfEncrypted(config.getEncryptedKeystorePassword()));
    System.setProperty("xcenter.protocol", "https");
    System.setProperty("xcenter.port", String.valueOf(central.getPort()));
    try {
      assertEquals(SUCCESS, run("EnterDisasterRecovery", null));
      assertTrue(state.isInDisasterRecoveryMode());
      // In disaster-recovery mode, even Noop is refused with DISABLED.
      assertEquals(DISABLED, run("Noop", null));
      // This step reports ERROR, yet it has already written the recovery host into the local
      // properties and left dr.xcenter.host empty.
      assertEquals(ERROR, run("DrUseRecoverySite", null));
      PropertiesConfiguration local = props.readLocalProperties();
      assertEquals("recovery.example", local.getString("xcenter.host"));
      assertEquals("", local.getString("dr.xcenter.host"));

      assertEquals(SUCCESS, run("LeaveDisasterRecovery", null));
      assertFalse(state.isInDisasterRecoveryMode());
      local = props.readLocalProperties();
      // Leaving disaster recovery removes both host keys from the local properties.
      assertFalse(local.containsKey("xcenter.host"));
      assertFalse(local.containsKey("dr.xcenter.host"));
      assertEquals(SUCCESS, run("CheckSystemDateTime", null), "the central server of system.properties again");
    } finally {
      central.stop();
      // Resets the mode and the keys even when an assert failed, so later tests do not start in
      // disaster recovery.
      state.setInDisasterRecoveryMode(false);
      for (String key : List.of("xcenter.host", "dr.xcenter.host")) {
        props.removeLocalProperty(XenvConfigKey.valueOf(key));
        System.clearProperty(key);
      }
      System.setProperty("xcenter.protocol", "");
      System.setProperty("xcenter.port", "");
    }
  }

  @Test
  void importCertIntoTruststore() throws Exception {
    // Starts from an empty cert folder, so no trust store exists before the first import.
    TestEngine.clean("cert");
    file("cert").mkdirs();
    String alias = TestEngine.bean(XenvProperties.class).get("server_keyAlias");
    // Runs the JDK's keytool to create a key pair under the alias configured as server_keyAlias.
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keystore", file("cert/ks.p12").getPath(), "-storepass", "secret1", "-alias", alias, "-keyalg", "RSA", "-dname",
        "CN=localhost").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    // A mutable HashMap is used because the second run adds keystore_alias.
    Map<String, String> fields = new HashMap<>(Map.of("keystore_file", "cert/ks.p12",
        "keystore_password", "secret1", "trust_store_file", "cert/trust.p12"));
    assertEquals(SUCCESS, run("ImportEngineCertIntoTruststore", fields));
    // The test expects the new trust store to open with the password "changeit" and to hold the
    // same certificate under that alias.
    KeyStore trust = KeyStore.getInstance(file("cert/trust.p12"), "changeit".toCharArray());
    assertEquals(KeyStore.getInstance(file("cert/ks.p12"), "secret1".toCharArray()).getCertificate(alias),
        trust.getCertificate(alias));

    // no certificate at the alias: ERROR, the trust store is restored from its backup, which is kept
    byte[] before = FileUtils.readFileToByteArray(file("cert/trust.p12"));
    fields.put("keystore_alias", "nosuch");
    // Given an alias with no certificate, the import fails, the trust store is restored byte for
    // byte, and its .bak copy is kept.
    assertEquals(ERROR, run("ImportEngineCertIntoTruststore", fields));
    assertArrayEquals(before, FileUtils.readFileToByteArray(file("cert/trust.p12")));
    assertTrue(new File(file("cert"), "trust.p12.bak").isFile());
  }
}
