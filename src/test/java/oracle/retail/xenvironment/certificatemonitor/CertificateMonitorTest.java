/*
 * Checks that the certificate monitor queues an event-log message when the server keystore holds a
 * key that expires soon. The test builds a new keystore with the JDK keytool and points the local
 * properties at it, together with the store password in encrypted form. It then counts the queued
 * message files before and after one monitor check. Finally it removes both overrides and restarts
 * the engine, so later tests see the configuration they started with.
 */
package oracle.retail.xenvironment.certificatemonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.util.crypto.DtvEncrypter;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;

import org.junit.jupiter.api.Test;

/** Job: a server certificate close to expiry queues an event message for the central server. */
class CertificateMonitorTest {

  /**
   * Counts the files in res/data whose names match XcenterEventLogMessage*.json. File.list returns
   * null when the directory is missing, and that counts as zero.
   */
  private static int queued() {
    String[] names = TestEngine.file("res/data").list((d, n) -> n.matches("XcenterEventLogMessage.*\\.json"));
    return names == null ? 0 : names.length;
  }

  @Test
  void certificateCloseToExpiryIsReported() throws Exception {
    XenvConfig config = TestEngine.bean(XenvConfig.class);
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    String password = "changeit";
    File keystore = TestEngine.file("res/ssl/expiring.keystore");
    // The old store is deleted first, because keytool refuses to generate a key pair under an
    // alias that already exists.
    keystore.delete();
    keystore.getParentFile().mkdirs();
    // The key pair is stored under the configured server key alias, which is the alias the monitor
    // reads. Its 5-day validity puts it close to expiry.
    Process keytool = new ProcessBuilder(Arrays.asList(System.getProperty("java.home") + "/bin/keytool",
        "-genkeypair", "-keystore", keystore.getPath(), "-storepass", password, "-alias", config.getServerKeyalias(),
        "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "5")).inheritIO().start();
    // A non-zero exit code means keytool made no keystore, so the test stops here.
    assertEquals(0, keytool.waitFor());

    XenvConfigKey<?> store = XenvConfigKey.valueOf("server_keyStore");
    XenvConfigKey<?> pass = XenvConfigKey.valueOf("security.engine.keystore.password");
    // The password is encrypted with the "config" encrypter before it is stored, so the monitor
    // has to decrypt it to open the store.
    props.setLocalProperties(Map.of(store, keystore.getPath(), pass, DtvEncrypter.getInstance("config").encrypt(password)));
    try {
      int before = queued();
      TestEngine.bean(CertificateMonitor.class).checkIfCertCloseToExpiration();
      // The count is compared with the count taken before the check, not with zero, because
      // earlier runs can leave message files behind.
      assertTrue(queued() > before);
    } finally {
      props.removeLocalProperty(store);
      props.removeLocalProperty(pass);
      TestEngine.restart();
    }
  }
}
