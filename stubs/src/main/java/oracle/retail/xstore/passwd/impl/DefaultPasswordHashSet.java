// Stand-in for the maker's class of this name, which cannot be had: makes and checks salted password hashes with the JDK.
package oracle.retail.xstore.passwd.impl;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A set of hashers named by JDK algorithm: {@code PBKDF2With<Hmac>} names ({@link SecretKeyFactory}) or digest
 * names ({@link MessageDigest}, salted and iterated). New hashes use the first hasher; a stored hash is accepted
 * when its hasher is in the set. Hash text: {@code {<algorithm>}<iterations>$<base64 salt>$<base64 hash>}.
 */
public class DefaultPasswordHashSet {

  /** The hashers used when none are configured. */
  public static final String DEFAULT_HASHERS = "PBKDF2WithHmacSHA256,SHA-256";

  private static final int SALT_BYTES = 16;
  private static final int PBKDF2_ITERATIONS = 20000;
  private static final int DIGEST_ITERATIONS = 1000;
  private static final SecureRandom RANDOM = new SecureRandom();

  private List<String> _hashers;

  public DefaultPasswordHashSet() {
    setHashers(DEFAULT_HASHERS);
  }

  /** @param argHashers algorithm names separated by commas or blanks */
  public void setHashers(String argHashers) {
    List<String> hashers = new ArrayList<>();
    for (String h : argHashers.trim().split("[,\\s]+")) {
      if (!h.isEmpty()) {
        hashers.add(h);
      }
    }
    if (hashers.isEmpty()) {
      throw new IllegalArgumentException("no password hashers in '" + argHashers + "'");
    }
    _hashers = hashers;
  }

  public List<String> getHashers() {
    return new ArrayList<>(_hashers);
  }

  /** @return a new salted hash of the password by the first hasher */
  public String hash(char[] argPassword) {
    String alg = _hashers.get(0);
    byte[] salt = new byte[SALT_BYTES];
    RANDOM.nextBytes(salt);
    int iterations = isPbkdf2(alg) ? PBKDF2_ITERATIONS : DIGEST_ITERATIONS;
    Base64.Encoder b64 = Base64.getEncoder();
    return "{" + alg + "}" + iterations + "$" + b64.encodeToString(salt) + "$"
        + b64.encodeToString(compute(alg, argPassword, salt, iterations));
  }

  /** @return true when the stored hash is of a hasher in this set and matches the password */
  public boolean matches(String argHash, char[] argPassword) {
    if (argHash == null || argPassword == null || !argHash.startsWith("{")) {
      return false;
    }
    int close = argHash.indexOf('}');
    String[] parts = close < 0 ? new String[0] : argHash.substring(close + 1).split("\\$");
    if (parts.length != 3) {
      return false;
    }
    String alg = argHash.substring(1, close);
    if (!_hashers.contains(alg)) {
      return false;
    }
    try {
      byte[] salt = Base64.getDecoder().decode(parts[1]);
      byte[] expected = Base64.getDecoder().decode(parts[2]);
      return MessageDigest.isEqual(expected, compute(alg, argPassword, salt, Integer.parseInt(parts[0])));
    }
    catch (IllegalArgumentException ex) {
      return false;
    }
  }

  private static boolean isPbkdf2(String argAlg) {
    return argAlg.startsWith("PBKDF2");
  }

  private static byte[] compute(String argAlg, char[] argPassword, byte[] argSalt, int argIterations) {
    if (argIterations < 1) {
      throw new IllegalArgumentException("iterations " + argIterations);
    }
    try {
      if (isPbkdf2(argAlg)) {
        PBEKeySpec spec = new PBEKeySpec(argPassword, argSalt, argIterations, 256);
        try {
          return SecretKeyFactory.getInstance(argAlg).generateSecret(spec).getEncoded();
        }
        finally {
          spec.clearPassword();
        }
      }
      MessageDigest md = MessageDigest.getInstance(argAlg);
      ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(argPassword));
      byte[] pw = Arrays.copyOf(bb.array(), bb.limit());
      Arrays.fill(bb.array(), (byte) 0);
      md.update(argSalt);
      byte[] out = md.digest(pw);
      Arrays.fill(pw, (byte) 0);
      for (int i = 1; i < argIterations; i++) {
        out = md.digest(out);
      }
      return out;
    }
    catch (GeneralSecurityException ex) {
      throw new IllegalArgumentException("unusable password hasher " + argAlg, ex);
    }
  }
}
