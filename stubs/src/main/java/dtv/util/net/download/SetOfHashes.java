// Stand-in for the maker's class of this name, which cannot be had: computes several message digests at once,
// over files or over the bytes written through a wrapped stream, and checks them against expected hex values.
package dtv.util.net.download;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SetOfHashes {
  private final Map<String, MessageDigest> _digests = new LinkedHashMap<>();

  /** Hashes with MD5, SHA-1, SHA-256 and SHA-512. */
  public SetOfHashes() {
    this(new String[] {"MD5", "SHA-1", "SHA-256", "SHA-512"});
  }

  private SetOfHashes(String[] argAlgorithms) {
    for (String algo : argAlgorithms) {
      try {
        _digests.put(key(algo), MessageDigest.getInstance(algo.trim()));
      } catch (NoSuchAlgorithmException ex) {
        throw new IllegalArgumentException("Unknown hash algorithm " + algo, ex);
      }
    }
  }

  /**
   * @param argAlgorithms digest names such as "SHA-512" (none: hash nothing)
   * @throws IllegalArgumentException for an unknown algorithm
   */
  public static SetOfHashes forAlgorithms(String... argAlgorithms) {
    return new SetOfHashes(argAlgorithms == null ? new String[0] : argAlgorithms);
  }

  private static String key(String argAlgorithm) {
    return argAlgorithm.trim().toUpperCase(Locale.ROOT).replace("-", "");
  }

  public void update(byte[] argBytes, int argOffset, int argLength) {
    for (MessageDigest md : _digests.values()) {
      md.update(argBytes, argOffset, argLength);
    }
  }

  /** Adds the whole content of the file. */
  public void update(File argFile) throws IOException {
    try (InputStream in = Files.newInputStream(argFile.toPath())) {
      byte[] buf = new byte[65536];
      int n;
      while ((n = in.read(buf)) > 0) {
        update(buf, 0, n);
      }
    }
  }

  /** @return a stream that hashes every byte before passing it on; closing it closes argOut */
  public OutputStream wrap(OutputStream argOut) {
    return new FilterOutputStream(argOut) {
      @Override
      public void write(int argByte) throws IOException {
        out.write(argByte);
        update(new byte[] {(byte) argByte}, 0, 1);
      }

      @Override
      public void write(byte[] argBytes, int argOffset, int argLength) throws IOException {
        out.write(argBytes, argOffset, argLength);
        update(argBytes, argOffset, argLength);
      }
    };
  }

  /**
   * @param argAlgorithm one of the algorithms of this set
   * @return the lower-case hex digest of everything hashed so far
   */
  public String getHash(String argAlgorithm) {
    MessageDigest md = _digests.get(key(argAlgorithm));
    if (md == null) {
      throw new IllegalArgumentException("Not hashing with " + argAlgorithm);
    }
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : ((MessageDigest) md.clone()).digest()) {
        sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
      }
      return sb.toString();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** @return true if the hash equals the expected hex value (case ignored) */
  public boolean verify(String argAlgorithm, String argExpectedHex) {
    return argExpectedHex != null && getHash(argAlgorithm).equalsIgnoreCase(argExpectedHex.trim());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SetOfHashes");
    for (Map.Entry<String, MessageDigest> e : _digests.entrySet()) {
      sb.append(' ').append(e.getValue().getAlgorithm()).append('=').append(getHash(e.getKey()));
    }
    return sb.toString();
  }
}
