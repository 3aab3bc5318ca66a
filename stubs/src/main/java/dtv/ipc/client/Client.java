// Stand-in for the maker's class of this name, which cannot be had: the HTTP(S) client of the IPC protocol
// that dtv.ipc.server.Server documents.
package dtv.ipc.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.server.IIpcSecretHolder;
import dtv.ipc.server.Server;
import dtv.util.net.DtvHostnameVerifier;
import dtv.util.net.SslUtils;
import dtv.util.password.BasicAuthCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Posts {@code methodName} and the parameter map as a form to {@code https://host:port/<endpoint>} and reads the
 * JSON result map (see {@link Server}). Authenticates as {@code IPC2} with the time-based password of the
 * {@link IIpcSecretHolder}; on a 401 it retries once with a password for the server's clock (its Date header).
 * TLS trust comes from {@link SslUtils#getDefaultSSLContext()} (JDK CAs plus its configured trust store).
 * Connection failures are retried {@code numberOfAttempts} times. Not thread-safe: one call at a time.
 */
public class Client implements IIPCClient {
  private static final Logger LOG = LogManager.getLogger(Client.class);
  private static final ObjectMapper JSON = new ObjectMapper();
  private static SSLSocketFactory _sslFactory;
  private static String _sslFactoryKey;

  private IIpcSecretHolder _secretHolder;
  private String _userName = "IPC2";
  private boolean _useSsl = !"false".equalsIgnoreCase(System.getProperty("dtv.ipc.ssl"));
  private IHostConnectInfo _host;
  private String _endpoint;
  private String _method;
  private Map<String, String> _params;
  private boolean _logFullExceptions = true;
  private int _connectTimeoutMillis = 10000;
  private int _readTimeoutMillis = 300000;
  private int _attempts = 1;
  private int _millisBetweenAttempts = 1000;

  @Autowired(required = false)
  public void setSecretHolder(IIpcSecretHolder argSecretHolder) {
    _secretHolder = argSecretHolder;
  }

  /** The user sent with the time-based password (default IPC2). */
  public void setUserName(String argUserName) {
    _userName = argUserName;
  }

  /** HTTPS (default) or plain HTTP; the default is false only with system property dtv.ipc.ssl=false. */
  public void setUseSsl(boolean argUseSsl) {
    _useSsl = argUseSsl;
  }

  @Override
  public void setConnectionEndpoint(IHostConnectInfo argHost, String argEndpoint) {
    _host = argHost;
    _endpoint = argEndpoint;
  }

  @Override
  public void setMethod(String argMethod) {
    _method = argMethod;
  }

  @Override
  public void setParameterMap(Map<String, String> argParams) {
    _params = argParams;
  }

  @Override
  public void setLogFullExceptions(boolean argLogFullExceptions) {
    _logFullExceptions = argLogFullExceptions;
  }

  @Override
  public void setConnectTimeoutMillis(int argMillis) {
    _connectTimeoutMillis = argMillis;
  }

  @Override
  public void setReadTimeoutMillis(int argMillis) {
    _readTimeoutMillis = argMillis;
  }

  @Override
  public void setNumberOfAttempts(int argAttempts) {
    _attempts = Math.max(1, argAttempts);
  }

  @Override
  public void setMillisBetweenAttempts(int argMillis) {
    _millisBetweenAttempts = argMillis;
  }

  @Override
  public IPCClientResponse call() {
    URL url = makeUrl();
    for (int attempt = 1;; attempt++) {
      try {
        return callOnce(url);
      } catch (IOException ex) {
        if (_logFullExceptions) {
          LOG.warn("IPC call to {} failed (attempt {} of {})", url, attempt, _attempts, ex);
        } else {
          LOG.warn("IPC call to {} failed (attempt {} of {}): {}", url, attempt, _attempts, ex.toString());
        }
        if (attempt >= _attempts) {
          throw new IPCException("IPC call to " + url + " failed: " + ex, ex);
        }
      }
      try {
        Thread.sleep(_millisBetweenAttempts);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        throw new IPCException(ex);
      }
    }
  }

  private URL makeUrl() {
    if (_host == null || _endpoint == null) {
      throw new IPCException("No IPC connection endpoint set");
    }
    String host = _host.getIpAddress();
    if (host == null || host.isEmpty()) {
      host = _host.getHostName();
    }
    String path = _endpoint.startsWith("/") ? _endpoint : "/" + _endpoint;
    try {
      return new URI(_useSsl ? "https" : "http", null, host, _host.getPort(), path, null, null).toURL();
    } catch (URISyntaxException | IOException ex) {
      throw new IPCException("Bad IPC endpoint " + host + ":" + _host.getPort() + path, ex);
    }
  }

  private IPCClientResponse callOnce(URL argUrl) throws IOException {
    byte[] body = formBody();
    long clockOffset = 0;
    for (boolean retried = false;; retried = true) {
      HttpURLConnection c = (HttpURLConnection) argUrl.openConnection();
      try {
        if (c instanceof HttpsURLConnection) {
          ((HttpsURLConnection) c).setSSLSocketFactory(sslFactory());
          ((HttpsURLConnection) c).setHostnameVerifier(new DtvHostnameVerifier());
        }
        c.setConnectTimeout(_connectTimeoutMillis);
        c.setReadTimeout(_readTimeoutMillis);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", Server.FORM_CONTENT_TYPE);
        c.setRequestProperty("Accept", "application/json");
        if (_secretHolder != null) {
          long time = System.currentTimeMillis() + clockOffset;
          c.setRequestProperty("Authorization", BasicAuthCredentials.encodeBasicCredentialsHeader(_userName,
              _secretHolder.passwordAt(time), StandardCharsets.UTF_8));
          c.setRequestProperty("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(
              ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC)));
        }
        c.setFixedLengthStreamingMode(body.length);
        try (OutputStream os = c.getOutputStream()) {
          os.write(body);
        }
        int status = c.getResponseCode();
        String serverDate = c.getHeaderField("Date");
        if (status == 401 && !retried && _secretHolder != null && serverDate != null) {
          clockOffset = ZonedDateTime.parse(serverDate, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()
              .toEpochMilli() - System.currentTimeMillis();
          LOG.debug("IPC 401 from {}; retrying with the server clock (offset {} ms)", argUrl, clockOffset);
          continue;
        }
        InputStream is = (status >= 400) ? c.getErrorStream() : c.getInputStream();
        String text = (is == null) ? "" : IOUtils.toString(is, StandardCharsets.UTF_8);
        if (c.getHeaderField(Server.RESULT_HEADER) != null) {
          Map<String, String> map = JSON.readValue(text, new TypeReference<LinkedHashMap<String, String>>() {});
          return new IPCClientResponse(status, map);
        }
        throw new IPCException("IPC call to " + argUrl + " failed: HTTP " + status + " " + text);
      } finally {
        c.disconnect();
      }
    }
  }

  private byte[] formBody() {
    Map<String, String> fields = new LinkedHashMap<>();
    if (_params != null) {
      fields.putAll(_params);
    }
    if (_method != null) {
      fields.put(Server.METHOD_FIELD, _method);
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : fields.entrySet()) {
      if (e.getKey() != null && e.getValue() != null) {
        sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
            .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
      }
    }
    return sb.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static synchronized SSLSocketFactory sslFactory() throws IOException {
    // Made again when the trust store setting changes.
    String key = System.getProperty(SslUtils.TRUST_STORE_PROPERTY, "");
    if (_sslFactory == null || !key.equals(_sslFactoryKey)) {
      try {
        _sslFactory = SslUtils.getDefaultSSLContext().getSocketFactory();
        _sslFactoryKey = key;
      } catch (Exception ex) {
        throw new IOException("Cannot set up TLS", ex);
      }
    }
    return _sslFactory;
  }

  @Override
  public String toString() {
    return "IPC Client[" + _host + " " + _endpoint + " " + _method + "]";
  }
}
