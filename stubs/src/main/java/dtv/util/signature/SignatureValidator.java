// Stand-in for the maker's class of this name, which cannot be had: checks the detached signature <file>.sig
// (raw or Base64, e.g. made by "openssl dgst -sha256 -sign key.pem") against the certificates of a trust store.
package dtv.util.signature;

import dtv.util.crypto.EncString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignatureValidator {
  private static final Logger LOG = LogManager.getLogger();

  private final String _truststore;
  private final EncString _password;

  /**
   * @param argTruststore path of a JKS or PKCS12 trust store
   * @param argPassword its password (null or blank for none)
   */
  public SignatureValidator(String argTruststore, EncString argPassword) {
    _truststore = argTruststore;
    _password = argPassword;
  }

  /**
   * @return true if &lt;file&gt;.sig is a SHA-256 signature of the file by the key of a valid trusted certificate;
   *         false if it is missing or matches none
   * @throws IOException if the file, the signature or the trust store cannot be read
   */
  public boolean validateSignature(File argFile) throws GeneralSecurityException, IOException {
    File sigFile = new File(argFile.getPath() + ".sig");
    if (!sigFile.isFile()) {
      LOG.warn("No signature {} for {}", sigFile, argFile);
      return false;
    }
    byte[] sig = readSignature(sigFile);
    String pwd = (_password == null) ? null : EncString.getSensitiveData(_password);
    KeyStore store = KeyStore.getInstance(new File(_truststore), (pwd == null || pwd.isEmpty()) ? null
        : pwd.toCharArray());
    for (String alias : Collections.list(store.aliases())) {
      Certificate cert = store.getCertificate(alias);
      if (cert == null) {
        continue;
      }
      if (cert instanceof X509Certificate) {
        try {
          ((X509Certificate) cert).checkValidity();
        } catch (GeneralSecurityException ex) {
          LOG.debug("Skipping certificate {}: {}", alias, ex.toString());
          continue;
        }
      }
      if (verify(argFile, sig, cert.getPublicKey())) {
        LOG.info("{} is signed by {}", argFile, alias);
        return true;
      }
    }
    LOG.warn("Signature of {} matches no certificate in {}", argFile, _truststore);
    return false;
  }

  private static boolean verify(File argFile, byte[] argSig, PublicKey argKey) throws IOException {
    String keyAlg = argKey.getAlgorithm();
    try {
      Signature s = Signature.getInstance("SHA256with" + ("EC".equals(keyAlg) ? "ECDSA" : keyAlg));
      s.initVerify(argKey);
      try (InputStream in = Files.newInputStream(argFile.toPath())) {
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
          s.update(buf, 0, n);
        }
      }
      return s.verify(argSig);
    } catch (GeneralSecurityException ex) {
      LOG.debug("Key {} cannot check the signature: {}", keyAlg, ex.toString());
      return false;
    }
  }

  private static byte[] readSignature(File argSigFile) throws IOException {
    byte[] raw = Files.readAllBytes(argSigFile.toPath());
    String text = new String(raw, StandardCharsets.ISO_8859_1).trim();
    if (!text.isEmpty() && text.matches("[A-Za-z0-9+/=\\s]+")) {
      try {
        return Base64.getMimeDecoder().decode(text);
      } catch (IllegalArgumentException ex) {
        // not Base64 after all
      }
    }
    return raw;
  }
}
