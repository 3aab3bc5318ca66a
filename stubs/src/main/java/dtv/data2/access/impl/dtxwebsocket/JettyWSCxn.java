// Stand-in for the maker's class of this name, which cannot be had: one websocket client connection (ws or wss)
// on Jetty 9.4's WebSocketClient, sending the service credentials as Basic authorization.
package dtv.data2.access.impl.dtxwebsocket;

import dtv.util.net.SslUtils;
import dtv.util.net.cxnmaint.ICxn;
import dtv.util.password.BasicAuthCredentials;
import dtv.util.security.ICredentialProvider.ServiceCredentials;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class JettyWSCxn implements ICxn {
  private static final Logger LOG = LogManager.getLogger();
  private static final int MAX_TEXT_SIZE = 1024000;

  private final String _url;
  private final WebSocketListener _listener;
  private final Map<String, String> _headers;
  private final ServiceCredentials _creds;
  private final int _timeoutSecs;
  private volatile org.eclipse.jetty.client.HttpClient _httpClient;
  private volatile WebSocketClient _client;
  private volatile Session _session;
  private volatile boolean _closed;

  /**
   * @param argUrl ws:// or wss:// address
   * @param argListener receives the connection's events
   * @param argHeaders extra upgrade request headers
   * @param argCreds sent as "Authorization: Basic" (null for none); host names are not checked
   * @param argTimeoutSecs connect timeout
   */
  public JettyWSCxn(String argUrl, WebSocketListener argListener, Map<String, String> argHeaders,
      ServiceCredentials argCreds, int argTimeoutSecs) {
    _url = argUrl;
    _listener = argListener;
    _headers = (argHeaders == null) ? new HashMap<>() : new HashMap<>(argHeaders);
    _creds = argCreds;
    _timeoutSecs = argTimeoutSecs;
  }

  @Override
  public void open() throws IOException {
    try {
      SslContextFactory.Client ssl = new SslContextFactory.Client();
      ssl.setSslContext(SslUtils.getDefaultSSLContext());
      ssl.setEndpointIdentificationAlgorithm(null);
      _httpClient = new org.eclipse.jetty.client.HttpClient(ssl);
      _httpClient.setConnectTimeout(_timeoutSecs * 1000L);
      _httpClient.start();
      _client = new WebSocketClient(_httpClient);
      _client.getPolicy().setMaxTextMessageSize(MAX_TEXT_SIZE);
      _client.getPolicy().setMaxTextMessageBufferSize(MAX_TEXT_SIZE);
      _client.start();
      if (_closed) {
        throw new IOException("Closed while connecting to " + _url);
      }

      ClientUpgradeRequest request = new ClientUpgradeRequest();
      _headers.forEach(request::setHeader);
      if (_creds != null) {
        request.setHeader("Authorization", BasicAuthCredentials.encodeBasicCredentialsHeader(_creds.getUserName(),
            _creds.getPassword(), StandardCharsets.UTF_8));
      }
      Future<Session> future = _client.connect(_listener, URI.create(_url), request);
      _session = future.get(_timeoutSecs, TimeUnit.SECONDS);
      LOG.debug("websocket connected to {}", _url);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      close();
      throw new IOException("Interrupted connecting to " + _url, ex);
    } catch (Exception ex) {
      close();
      throw (ex instanceof IOException) ? (IOException) ex : new IOException("Cannot connect to " + _url + ": " + ex, ex);
    }
  }

  @Override
  public boolean isOpen() {
    Session s = _session;
    return s != null && s.isOpen();
  }

  @Override
  public synchronized void close() {
    _closed = true;
    if (_session != null && _session.isOpen()) {
      _session.close();
    }
    stopQuietly(_client);
    stopQuietly(_httpClient);
    _client = null;
    _httpClient = null;
  }

  private static void stopQuietly(org.eclipse.jetty.util.component.LifeCycle argLifeCycle) {
    if (argLifeCycle != null) {
      try {
        argLifeCycle.stop();
      } catch (Exception ex) {
        LOG.debug("stopping websocket client", ex);
      }
    }
  }

  @Override
  public String toString() {
    return "JettyWSCxn[" + _url + "]";
  }
}
