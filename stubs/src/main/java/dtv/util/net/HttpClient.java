// Stand-in for the maker's class of this name, which cannot be had: the shared set-up of an HTTP(S) request
// (URL, TLS socket factory, host name check, timeouts, Authorization header) on HttpURLConnection.
package dtv.util.net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
  private URL _requestUrl;
  private SSLSocketFactory _sslSocketFactory;
  private boolean _trustAnyHostname;
  private int _connectTimeout = 30000;
  private int _readTimeout = 60000;
  private String _authorization;

  public void setRequestUrl(URL argUrl) {
    _requestUrl = argUrl;
  }

  public URL getRequestUrl() {
    return _requestUrl;
  }

  /** @param argFactory socket factory for HTTPS (null: {@link SslUtils#getDefaultSSLContext()}) */
  public void setSslSocketFactory(SSLSocketFactory argFactory) {
    _sslSocketFactory = argFactory;
  }

  /** @param argTrustAny true to accept any server host name (see {@link DtvHostnameVerifier}) */
  public void setTrustAnyHostname(boolean argTrustAny) {
    _trustAnyHostname = argTrustAny;
  }

  public void setConnectTimeout(int argMillis) {
    _connectTimeout = argMillis;
  }

  public void setReadTimeout(int argMillis) {
    _readTimeout = argMillis;
  }

  /** @param argValue the whole Authorization header value, e.g. "Basic dXNlcjpwdw==" */
  public void setRequestAuthorization(String argValue) {
    _authorization = argValue;
  }

  /** @param argDigest the credentials of a Digest Authorization header, without the "Digest " scheme */
  public void setDigestAuthorizationString(String argDigest) {
    _authorization = "Digest " + argDigest;
  }

  /** @return the Authorization header value for the next request, or null for none */
  protected String getAuthorization() {
    return _authorization;
  }

  /** Opens a connection to the URL with the configured security, timeouts and authorization. */
  protected HttpURLConnection openConnection(URL argUrl, String argMethod) throws IOException {
    HttpURLConnection cxn = (HttpURLConnection) argUrl.openConnection();
    if (cxn instanceof HttpsURLConnection) {
      HttpsURLConnection https = (HttpsURLConnection) cxn;
      SSLSocketFactory factory = _sslSocketFactory;
      if (factory == null) {
        try {
          factory = SslUtils.getDefaultSSLContext().getSocketFactory();
        } catch (Exception ex) {
          throw new IOException("Cannot set up TLS", ex);
        }
      }
      https.setSSLSocketFactory(factory);
      if (_trustAnyHostname) {
        https.setHostnameVerifier(new DtvHostnameVerifier());
      }
    }
    cxn.setRequestMethod(argMethod);
    cxn.setConnectTimeout(_connectTimeout);
    cxn.setReadTimeout(_readTimeout);
    cxn.setUseCaches(false);
    String auth = getAuthorization();
    if (auth != null) {
      cxn.setRequestProperty("Authorization", auth);
    }
    return cxn;
  }

  /** Builds the exception for an unexpected status: FileNotFoundException for 404. */
  protected static IOException statusException(HttpURLConnection argCxn, int argStatus) throws IOException {
    String msg = "HTTP " + argStatus + " " + argCxn.getResponseMessage() + " from " + argCxn.getRequestMethod() + " "
        + argCxn.getURL();
    return (argStatus == HttpURLConnection.HTTP_NOT_FOUND) ? new FileNotFoundException(msg) : new IOException(msg);
  }
}
