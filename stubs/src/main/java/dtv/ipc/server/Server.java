// Stand-in for the maker's class of this name, which cannot be had: the IPC server, on Jetty 9.4.
package dtv.ipc.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.ipc.HostInfo;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.net.SslUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An HTTPS (HTTP when no key store is set) server on the bind address (default loopback) that dispatches to the
 * registered {@link IIpcService}s. Wire format:
 * <ul>
 * <li>Request: any verb to {@code /<endpoint>}, where endpoint is a key of the service map (a leading "/" on
 * either side is ignored, so "/gui/xenvinit" and "gui/xenvinit" are one). Parameters are the query and
 * {@code application/x-www-form-urlencoded} body fields (UTF-8), all handed on in {@link IpcRequest#getParams()}.
 * The method is field {@value #METHOD_FIELD} (what the client and the browser forms send), else field
 * {@code method}, else the service name.</li>
 * <li>Format: {@link IpcRequest.RequestFormat#HTML} when the Accept header names text/html (browsers), else JSON.</li>
 * <li>Authorization: HTTP Basic through the {@link IHttpAuthorizationValidator} ({@link AuthorizationFilter}); 401
 * with {@code WWW-Authenticate} and Date when refused. None when no validator is set.</li>
 * <li>Answer: the service's map (null = empty). Status: {@code responseCode} (default 500) when {@code fail} is
 * "true", else 200. For an HTML request with {@code htmlResult}, the body is that text with type
 * {@code contentType} (default text/html); otherwise the body is the whole map as a JSON object of strings with
 * header {@value #RESULT_HEADER}: true, which the client ({@code dtv.ipc.client.Client}) reads as its parameter map.
 * </li>
 * <li>Errors: unknown endpoint 404; a {@code WebApplicationException} (e.g. ForbiddenException) its status; any
 * other exception 500. The body is the message as text/plain, without {@value #RESULT_HEADER}.</li>
 * </ul>
 * Other Jetty context handlers (JAX-RS, websocket) can share the port through {@link #setHandlers(List)}; their
 * context paths take precedence over the endpoints.
 * <p>
 * A missing key store is made at start (keytool: self-signed RSA key for localhost and 127.0.0.1 under the key
 * alias, ten years), with a trust store {@code .truststore} holding its certificate beside it (password
 * {@link SslUtils#TRUST_STORE_PASSWORD_PROPERTY}, else the key store's), which becomes
 * {@link SslUtils#TRUST_STORE_PROPERTY} when that is unset; copy both to the other registers of the store.
 */
public class Server {
  private static final Logger LOG = LogManager.getLogger(Server.class);
  public static final String METHOD_FIELD = "methodName";
  public static final String RESULT_HEADER = "X-Ipc-Result";
  public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
  private static final ObjectMapper JSON = new ObjectMapper();

  private final Map<String, IIpcService> _services = new LinkedHashMap<>();
  private final List<Handler> _handlers = new ArrayList<>();
  private IHttpAuthorizationValidator _authValidator;
  private String _realm = "Xenvironment";
  private String _bindAddress = InetAddress.getLoopbackAddress().getHostAddress();
  private int _port;
  private String _keyStore;
  private String _keyAlias;
  private String _keyStorePassword;
  private int _maxThreads = 50;
  private long _idleTimeoutMillis = 3600000L;
  private org.eclipse.jetty.server.Server _jetty;
  private ServerConnector _connector;

  /** @param argServices endpoint (path) to service */
  public void setServices(Map<String, IIpcService> argServices) {
    _services.clear();
    argServices.forEach((k, v) -> _services.put(strip(k), v));
  }

  public void setHandlers(List<Handler> argHandlers) {
    _handlers.clear();
    _handlers.addAll(argHandlers);
  }

  @Autowired(required = false)
  public void setAuthorizationValidator(IHttpAuthorizationValidator argValidator) {
    _authValidator = argValidator;
  }

  public void setRealm(String argRealm) {
    _realm = argRealm;
  }

  /** @param argAddress the address to listen on; "0.0.0.0" for all (default loopback) */
  public void setBindAddress(String argAddress) {
    _bindAddress = argAddress;
  }

  /** @param argPort the port; 0 for any free one (see {@link #getPort()}) */
  public void setPort(int argPort) {
    _port = argPort;
  }

  /** @param argPath the key store (JKS or PKCS12); none means plain HTTP */
  public void setKeyStore(String argPath) {
    _keyStore = argPath;
  }

  public void setKeyAlias(String argAlias) {
    _keyAlias = argAlias;
  }

  /** @param argPassword the key store password, plain or encrypted (as the settings hold it) */
  public void setKeyStorePassword(String argPassword) {
    _keyStorePassword = argPassword;
  }

  public void setMaxThreads(int argMaxThreads) {
    _maxThreads = argMaxThreads;
  }

  /** Must exceed the longest synchronous service call (default one hour). */
  public void setIdleTimeoutMillis(long argMillis) {
    _idleTimeoutMillis = argMillis;
  }

  /** @return the port listened on once started, else the configured one */
  public int getPort() {
    return (_connector != null && _connector.getLocalPort() > 0) ? _connector.getLocalPort() : _port;
  }

  public synchronized void startServer() throws IOException, GeneralSecurityException {
    if (_jetty != null) {
      return;
    }
    org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server(new QueuedThreadPool(
        Math.max(_maxThreads, 16), 2));
    HttpConfiguration http = new HttpConfiguration();
    http.setSendServerVersion(false);
    http.setSendDateHeader(true);
    ServerConnector connector;
    if (_keyStore != null && !_keyStore.isEmpty()) {
      String pwd = DtvDecrypter.getInstance("config").decryptIfEncrypted(_keyStorePassword);
      if (!new File(_keyStore).exists()) {
        makeKeyStore(new File(_keyStore).getAbsoluteFile(), pwd);
      }
      KeyStore ks = KeyStore.getInstance(new File(_keyStore), pwd == null ? null : pwd.toCharArray());
      SslContextFactory.Server ssl = new SslContextFactory.Server();
      ssl.setKeyStore(ks);
      ssl.setKeyStorePassword(pwd);
      if (_keyAlias != null && !_keyAlias.isEmpty()) {
        ssl.setCertAlias(_keyAlias);
      }
      http.addCustomizer(new SecureRequestCustomizer(false));
      connector = new ServerConnector(jetty, new SslConnectionFactory(ssl, "http/1.1"),
          new HttpConnectionFactory(http));
    } else {
      LOG.warn("No key store set: the IPC server on port {} uses plain HTTP", _port);
      connector = new ServerConnector(jetty, new HttpConnectionFactory(http));
    }
    connector.setHost(_bindAddress);
    connector.setPort(_port);
    connector.setIdleTimeout(_idleTimeoutMillis);
    jetty.addConnector(connector);

    ServletContextHandler ipc = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    ipc.setContextPath("/");
    ipc.setMaxFormContentSize(16 * 1024 * 1024);
    if (_authValidator != null) {
      ipc.addFilter(new FilterHolder(new AuthorizationFilter(_authValidator, _realm, null)), "/*",
          EnumSet.of(DispatcherType.REQUEST));
    } else {
      LOG.warn("No authorization validator: the IPC server on port {} accepts anyone", _port);
    }
    ipc.addServlet(new ServletHolder(new IpcServlet()), "/*");
    ContextHandlerCollection contexts = new ContextHandlerCollection();
    _handlers.forEach(contexts::addHandler);
    contexts.addHandler(ipc);
    jetty.setHandler(contexts);
    try {
      jetty.start();
    } catch (Exception ex) {
      try {
        jetty.stop();
      } catch (Exception ignored) {
        // already failing
      }
      if (ex instanceof IOException) {
        throw (IOException) ex;
      }
      if (ex instanceof GeneralSecurityException) {
        throw (GeneralSecurityException) ex;
      }
      throw new IOException("Cannot start the IPC server on port " + _port, ex);
    }
    _jetty = jetty;
    _connector = connector;
    LOG.info("IPC server listening on {}:{} ({} endpoints)", _bindAddress, getPort(), _services.size());
  }

  public synchronized void stopServer() {
    if (_jetty != null) {
      try {
        _jetty.stop();
      } catch (Exception ex) {
        LOG.warn("Stopping the IPC server failed", ex);
      }
      _jetty = null;
      _connector = null;
    }
  }

  private void makeKeyStore(File argFile, String argPassword) throws IOException, GeneralSecurityException {
    String alias = (_keyAlias == null || _keyAlias.isEmpty()) ? "xenvironment" : _keyAlias;
    Files.createDirectories(argFile.getParentFile().toPath());
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keystore", argFile.getPath(), "-storepass:env", "XENV_KEYSTORE_PWD", "-alias", alias, "-keyalg", "RSA",
        "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1")
        .redirectErrorStream(true);
    pb.environment().put("XENV_KEYSTORE_PWD", String.valueOf(argPassword));
    Process keytool = pb.start();
    String out = IOUtils.toString(keytool.getInputStream(), StandardCharsets.UTF_8);
    try {
      if (keytool.waitFor() != 0) {
        throw new IOException("keytool could not make " + argFile + ": " + out);
      }
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new IOException(ex);
    }
    KeyStore trust = KeyStore.getInstance("JKS");
    trust.load(null, null);
    trust.setCertificateEntry(alias, KeyStore.getInstance(argFile, argPassword.toCharArray()).getCertificate(alias));
    File trustFile = new File(argFile.getParentFile(), ".truststore");
    try (OutputStream os = Files.newOutputStream(trustFile.toPath())) {
      trust.store(os, System.getProperty(SslUtils.TRUST_STORE_PASSWORD_PROPERTY, argPassword).toCharArray());
    }
    if (System.getProperty(SslUtils.TRUST_STORE_PROPERTY) == null) {
      System.setProperty(SslUtils.TRUST_STORE_PROPERTY, trustFile.getPath());
    }
    LOG.info("Made key store {} and trust store {}", argFile, trustFile);
  }

  private static String strip(String argPath) {
    String s = (argPath == null) ? "" : argPath.trim();
    while (s.startsWith("/")) {
      s = s.substring(1);
    }
    while (s.endsWith("/")) {
      s = s.substring(0, s.length() - 1);
    }
    return s;
  }

  /** Dispatches one request to its service. */
  private final class IpcServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest argReq, HttpServletResponse argResp) throws IOException {
      String path = strip(argReq.getPathInfo());
      IIpcService service = _services.get(path);
      if (service == null) {
        sendError(argResp, 404, "No IPC service at /" + path);
        return;
      }
      if (argReq.getCharacterEncoding() == null) {
        argReq.setCharacterEncoding("UTF-8");
      }
      Map<String, String> params = new LinkedHashMap<>();
      argReq.getParameterMap().forEach((k, v) -> params.put(k, (v.length == 0) ? "" : v[0]));
      String method = params.get(METHOD_FIELD);
      if (method == null || method.isEmpty()) {
        method = params.get("method");
      }
      if (method == null || method.isEmpty()) {
        method = path;
      }
      String accept = argReq.getHeader("Accept");
      IpcRequest.RequestFormat format = (accept != null && accept.toLowerCase().contains("text/html"))
          ? IpcRequest.RequestFormat.HTML : IpcRequest.RequestFormat.JSON;
      IpcRequest request = new IpcRequest(path, method, params, format, argReq::getHeader,
          HostInfo.make(InetAddress.getByName(argReq.getRemoteAddr()), argReq.getRemotePort()));
      Map<String, String> result;
      try {
        LOG.debug("IPC request {}", request);
        result = service.invoke(request);
      } catch (WebApplicationException ex) {
        LOG.info("IPC {} refused: {}", request, ex.toString());
        sendError(argResp, ex.getResponse().getStatus(), ex.getMessage());
        return;
      } catch (Exception ex) {
        LOG.error("IPC {} failed", request, ex);
        sendError(argResp, 500, ex.toString());
        return;
      }
      Map<String, String> map = (result == null) ? new LinkedHashMap<>() : result;
      int status = 200;
      if ("true".equalsIgnoreCase(map.get("fail"))) {
        try {
          status = Integer.parseInt(map.getOrDefault("responseCode", "500").trim());
        } catch (NumberFormatException ex) {
          status = 500;
        }
      }
      argResp.setStatus(status);
      argResp.setCharacterEncoding("UTF-8");
      String html = map.get("htmlResult");
      if (format == IpcRequest.RequestFormat.HTML && html != null) {
        String type = map.get("contentType");
        argResp.setContentType((type == null || type.isEmpty()) ? "text/html" : type);
        argResp.getOutputStream().write(html.getBytes(StandardCharsets.UTF_8));
      } else {
        argResp.setHeader(RESULT_HEADER, "true");
        argResp.setContentType("application/json");
        argResp.getOutputStream().write(JSON.writeValueAsBytes(map));
      }
    }

    private void sendError(HttpServletResponse argResp, int argStatus, String argMessage) throws IOException {
      argResp.setStatus(argStatus);
      argResp.setContentType("text/plain");
      argResp.setCharacterEncoding("UTF-8");
      argResp.getOutputStream().write(String.valueOf(argMessage).getBytes(StandardCharsets.UTF_8));
    }
  }
}
