// Stand-in for the maker's class of this name, which cannot be had: AES-GCM encryption of setting values with a key generated once per key set and kept in a local key file.
package dtv.util.crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values of a key set. An encrypted value is {@link #PREFIX} followed by the Base64 of a
 * 12-byte IV and the AES-256-GCM cipher text. The key of key set {@code s} is read from
 * {@code <dir>/s.key} (Base64), where {@code <dir>} is the system property {@value #KEY_DIR_PROPERTY}
 * (default {@code res/keys} below the working directory); it is generated on first use.
 */
public final class DtvEncrypter implements IDtvEncrypter {
  /** Marks encrypted values; the same marker that the settings code checks to mask them in logs. */
  public static final String PREFIX = "Pj4+";
  public static final String KEY_DIR_PROPERTY = "dtv.util.crypto.keyDir";
  private static final int IV_LENGTH = 12;
  private static final Map<String, DtvEncrypter> INSTANCES = new ConcurrentHashMap<>();
  private static final SecureRandom RANDOM = new SecureRandom();

  private final SecretKey _key;

  /** @return the encrypter of the key set (its key is created if missing) */
  public static DtvEncrypter getInstance(String argKeySet) {
    return INSTANCES.computeIfAbsent(argKeySet, DtvEncrypter::new);
  }

  private DtvEncrypter(String argKeySet) {
    _key = new SecretKeySpec(loadOrCreateKey(argKeySet), "AES");
  }

  @Override
  public String encrypt(String argPlainText) {
    if (argPlainText == null) {
      return null;
    }
    try {
      byte[] iv = new byte[IV_LENGTH];
      RANDOM.nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, _key, new GCMParameterSpec(128, iv));
      byte[] body = cipher.doFinal(argPlainText.getBytes(StandardCharsets.UTF_8));
      byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
      System.arraycopy(body, 0, out, IV_LENGTH, body.length);
      return PREFIX + Base64.getEncoder().encodeToString(out);
    }
    catch (GeneralSecurityException ex) {
      throw new IllegalStateException("Encryption failed", ex);
    }
  }

  /** Decrypts a value that carries {@link #PREFIX}. */
  byte[] decrypt(String argEncrypted) {
    try {
      byte[] in = Base64.getDecoder().decode(argEncrypted.substring(PREFIX.length()));
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
      return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
    }
    catch (GeneralSecurityException | IllegalArgumentException ex) {
      throw new IllegalStateException("Unable to decrypt a value; it was not made with this key", ex);
    }
  }

  private static byte[] loadOrCreateKey(String argKeySet) {
    Path file = Paths.get(System.getProperty(KEY_DIR_PROPERTY, "res/keys"), argKeySet + ".key");
    try {
      if (!Files.exists(file)) {
        Files.createDirectories(file.toAbsolutePath().getParent());
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        try {
          Files.write(file, Base64.getEncoder().encode(key), StandardOpenOption.CREATE_NEW);
          try {
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
          }
          catch (UnsupportedOperationException ex) {
            // not a POSIX file system
          }
          return key;
        }
        catch (FileAlreadyExistsException ex) {
          // another process made it first; read theirs
        }
      }
      for (int attempt = 0;; attempt++) {
        byte[] key = Base64.getDecoder().decode(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
        if (key.length == 32 || attempt >= 20) {
          return key;
        }
        Thread.sleep(50); // being written by another process
      }
    }
    catch (IOException | IllegalArgumentException ex) {
      throw new IllegalStateException("Unable to read or create the key file " + file.toAbsolutePath(), ex);
    }
    catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted reading " + file, ex);
    }
  }
}
