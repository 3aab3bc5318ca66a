// Stand-in for the maker's class of this name, which cannot be had: builds SSL contexts that trust the JDK's
// certificate authorities plus the trust store named by the system property dtv.util.net.ssl.trustStore.
package dtv.util.net;

import dtv.util.crypto.DtvKeyStoreException;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslUtils {
  /** System property naming an extra trust store (JKS or PKCS12). */
  public static final String TRUST_STORE_PROPERTY = "dtv.util.net.ssl.trustStore";
  /** System property holding the extra trust store's password (optional). */
  public static final String TRUST_STORE_PASSWORD_PROPERTY = "dtv.util.net.ssl.trustStorePassword";

  private SslUtils() {
  }

  /** @return a TLS context without client keys that trusts the default and the configured trust stores */
  public static SSLContext getDefaultSSLContext()
      throws DtvKeyStoreException, KeyManagementException, NoSuchAlgorithmException {
    return getSSLContext(null, null, (SecureRandom) null);
  }

  /**
   * @param argKeyManagers own keys (null for none)
   * @param argTrustManagers trust managers (null for the default and the configured trust stores)
   * @param argRandom random source (null for the default)
   */
  public static SSLContext getSSLContext(KeyManager[] argKeyManagers, TrustManager[] argTrustManagers,
      SecureRandom argRandom) throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext context = SSLContext.getInstance("TLS");
    TrustManager[] trust = (argTrustManagers != null) ? argTrustManagers : new TrustManager[] {getTrustManager()};
    context.init(argKeyManagers, trust, argRandom);
    return context;
  }

  /** Same as {@link #getSSLContext(KeyManager[], TrustManager[], SecureRandom)} with a named protocol. */
  public static SSLContext getSSLContext(KeyManager[] argKeyManagers, TrustManager[] argTrustManagers,
      String argProtocol) throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext context = SSLContext.getInstance(argProtocol == null ? "TLS" : argProtocol);
    context.init(argKeyManagers, argTrustManagers != null ? argTrustManagers
        : new TrustManager[] {getTrustManager()}, null);
    return context;
  }

  private static X509TrustManager getTrustManager() throws KeyManagementException, NoSuchAlgorithmException {
    List<X509TrustManager> managers = new ArrayList<>();
    managers.add(trustManagerFor(null));
    String path = System.getProperty(TRUST_STORE_PROPERTY);
    if (path != null && new File(path).isFile()) {
      String pwd = System.getProperty(TRUST_STORE_PASSWORD_PROPERTY);
      try {
        managers.add(trustManagerFor(KeyStore.getInstance(new File(path), pwd == null ? null : pwd.toCharArray())));
      } catch (Exception ex) {
        throw new KeyManagementException("Cannot load trust store " + path, ex);
      }
    }
    return new AnyOfTrustManager(managers);
  }

  private static X509TrustManager trustManagerFor(KeyStore argStore) throws NoSuchAlgorithmException,
      KeyManagementException {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(argStore);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
      throw new KeyManagementException("No X509 trust manager");
    } catch (java.security.KeyStoreException ex) {
      throw new KeyManagementException(ex);
    }
  }

  /** Trusts a chain when any of its trust managers does. */
  private static final class AnyOfTrustManager implements X509TrustManager {
    private final List<X509TrustManager> _managers;

    AnyOfTrustManager(List<X509TrustManager> argManagers) {
      _managers = argManagers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] argChain, String argAuthType) throws CertificateException {
      CertificateException last = null;
      for (X509TrustManager tm : _managers) {
        try {
          tm.checkClientTrusted(argChain, argAuthType);
          return;
        } catch (CertificateException ex) {
          last = ex;
        }
      }
      throw last;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] argChain, String argAuthType) throws CertificateException {
      CertificateException last = null;
      for (X509TrustManager tm : _managers) {
        try {
          tm.checkServerTrusted(argChain, argAuthType);
          return;
        } catch (CertificateException ex) {
          last = ex;
        }
      }
      throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      List<X509Certificate> all = new ArrayList<>();
      for (X509TrustManager tm : _managers) {
        all.addAll(List.of(tm.getAcceptedIssuers()));
      }
      return all.toArray(new X509Certificate[0]);
    }
  }
}
