// Stand-in for the maker's secret holder, which cannot be had: time-based passwords from a shared seed file.
package dtv.ipc.server;

import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.EncString;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The password of a time step (30 s) is the URL-safe Base64 (no padding) of the first 18 bytes of
 * HMAC-SHA256(seed, step number as 8 bytes big-endian). The seed is the Base64 text given by {@link #setSeed}
 * (may be encrypted) or held in the seed file (default {@code res/ssl/ipc.seed}); all registers of a store and
 * the desktop program share it. A missing seed file is made with 32 random bytes (owner-only) when this engine
 * is the lead, or on first use.
 */
public class IpcSecretHolder implements IIpcSecretHolder {
  private static final Logger LOG = LogManager.getLogger(IpcSecretHolder.class);
  public static final long STEP_MILLIS = 30000L;

  private File _seedFile = new File("res/ssl/ipc.seed");
  private String _seedText;
  private byte[] _seed;
  private boolean _lead;

  public void setSeedFile(String argPath) {
    _seedFile = new File(argPath);
  }

  public synchronized void setSeed(String argSeed) {
    _seedText = argSeed;
    _seed = null;
  }

  @Override
  public synchronized void setXenvironmentLead(boolean argLead) {
    _lead = argLead;
    if (argLead) {
      seed();
    }
  }

  @Override
  public EncString passwordAt(long argMillis) {
    return EncString.valueOf(password(Math.floorDiv(argMillis, STEP_MILLIS)));
  }

  @Override
  public boolean isValidPassword(EncString argPassword, long argMillis) {
    if (argPassword == null) {
      return false;
    }
    byte[] given = EncString.getBytes(argPassword, StandardCharsets.UTF_8);
    long step = Math.floorDiv(argMillis, STEP_MILLIS);
    boolean ok = false;
    for (long s = step - 1; s <= step + 1; s++) {
      ok |= MessageDigest.isEqual(given, password(s).getBytes(StandardCharsets.UTF_8));
    }
    Arrays.fill(given, (byte) 0);
    return ok;
  }

  private String password(long argStep) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(seed(), "HmacSHA256"));
      byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(argStep).array());
      return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(h, 18));
    } catch (GeneralSecurityException ex) {
      throw new IllegalStateException(ex);
    }
  }

  private synchronized byte[] seed() {
    if (_seed == null) {
      try {
        if (_seedText != null) {
          _seed = Base64.getDecoder().decode(DtvDecrypter.getInstance("config").decryptIfEncrypted(_seedText).trim());
        } else if (_seedFile.isFile()) {
          _seed = Base64.getDecoder().decode(Files.readString(_seedFile.toPath()).trim());
        } else {
          _seed = makeSeedFile();
        }
      } catch (IOException ex) {
        throw new IllegalStateException("Cannot read or make the IPC seed " + _seedFile, ex);
      }
    }
    return _seed;
  }

  private byte[] makeSeedFile() throws IOException {
    if (!_lead) {
      LOG.warn("No IPC seed file {}; making a new one (copy the lead's to share it)", _seedFile.getAbsolutePath());
    }
    byte[] seed = new byte[32];
    new SecureRandom().nextBytes(seed);
    File dir = _seedFile.getAbsoluteFile().getParentFile();
    Files.createDirectories(dir.toPath());
    File tmp = File.createTempFile("ipcseed", ".tmp", dir);
    try {
      Files.setPosixFilePermissions(tmp.toPath(), PosixFilePermissions.fromString("rw-------"));
    } catch (UnsupportedOperationException ex) {
      tmp.setReadable(false, false);
      tmp.setReadable(true, true);
    }
    Files.writeString(tmp.toPath(), Base64.getEncoder().encodeToString(seed));
    try {
      Files.move(tmp.toPath(), _seedFile.toPath());
    } catch (java.nio.file.FileAlreadyExistsException ex) {
      // Another program made it first: use that one.
      Files.delete(tmp.toPath());
      return Base64.getDecoder().decode(Files.readString(_seedFile.toPath()).trim());
    }
    LOG.info("Made IPC seed file {}", _seedFile.getAbsolutePath());
    return seed;
  }
}
