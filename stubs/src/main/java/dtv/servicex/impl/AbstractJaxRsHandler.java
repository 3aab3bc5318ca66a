// Stand-in for the maker's class of this name, which cannot be had: the base of service handlers that call a
// REST server with the Jersey 2 client and Jackson.
package dtv.servicex.impl;

import dtv.service.ClientErrorException;
import dtv.service.ConflictException;
import dtv.service.NotFoundException;
import dtv.service.ServiceException;
import dtv.service.req.IServiceRequest;
import dtv.service.req.IServiceResponse;
import dtv.servicex.IServiceHandler;
import dtv.util.ResourceUtils;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.net.DtvHostnameVerifier;
import dtv.util.net.SslUtils;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import oracle.retail.xstore.jaxrs.auth.client.BasicAuthFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.jackson.JacksonFeature;

/**
 * The base URL is {@code baseUrl} when set, else {@code <xcenter.protocol>://<xcenter.host>:<xcenter.port><path>}
 * as the settings stand at the time of the call: the local overrides, else {@code system.properties}, else the system
 * property (which keeps a local override's value after it is deleted). TLS trust is
 * {@link SslUtils#getDefaultSSLContext()}; with a {@code userName}, requests carry HTTP Basic credentials. Failures
 * become the unchecked {@code dtv.service} exceptions: 404 {@link NotFoundException}, 409 {@link ConflictException},
 * other 4xx {@link ClientErrorException}, anything else (5xx, no connection) {@link ServiceException}.
 */
public abstract class AbstractJaxRsHandler<REQ extends IServiceRequest, RESP extends IServiceResponse>
    implements IServiceHandler<REQ, RESP> {
  private static final Logger LOG = LogManager.getLogger(AbstractJaxRsHandler.class);

  private String _baseUrl;
  private String _path = "";
  private String _userName;
  private String _password;
  private int _connectTimeoutMillis = 30000;
  private int _readTimeoutMillis = 120000;
  private Client _client;

  public void setBaseUrl(String argBaseUrl) {
    _baseUrl = argBaseUrl;
  }

  /** @param argPath the path after the Xcenter host and port, e.g. "/xcenter/rest/eventlog" */
  public void setPath(String argPath) {
    _path = argPath;
  }

  public void setUserName(String argUserName) {
    _userName = argUserName;
  }

  /** @param argPassword plain or encrypted */
  public void setPassword(String argPassword) {
    _password = argPassword;
  }

  public void setConnectTimeoutMillis(int argMillis) {
    _connectTimeoutMillis = argMillis;
  }

  public void setReadTimeoutMillis(int argMillis) {
    _readTimeoutMillis = argMillis;
  }

  /** @return the base URL; a {@link ServiceException} when neither it nor the Xcenter connection is configured */
  protected String getBaseUrl() {
    if (_baseUrl != null && !_baseUrl.isEmpty()) {
      return _baseUrl;
    }
    Properties local = ResourceUtils.getProperties("local");
    Properties system = ResourceUtils.getProperties("system");
    String protocol = setting("xcenter.protocol", local, system);
    String host = setting("xcenter.host", local, system);
    String port = setting("xcenter.port", local, system);
    if (isEmpty(protocol) || isEmpty(host) || isEmpty(port)) {
      throw new ServiceException("Xcenter connection has not been configured (xcenter.protocol/host/port)");
    }
    return protocol + "://" + host + ":" + port + _path;
  }

  protected WebTarget getBaseWebTarget() {
    return client().target(getBaseUrl());
  }

  /** @return whether request bodies are written to the debug log */
  protected boolean logEntity() {
    return true;
  }

  /** @return the exception to throw for a failure of a request */
  protected RuntimeException translateException(Exception argException) {
    if (argException instanceof ServiceException) {
      return (ServiceException) argException;
    }
    if (argException instanceof WebApplicationException) {
      Response r = ((WebApplicationException) argException).getResponse();
      return exceptionFor(r.getStatus(), argException.getMessage());
    }
    return new ServiceException(argException);
  }

  /** Throws the exception matching an error status (400 and above); returns for any other. */
  protected void checkForExceptions(Response argResponse) {
    int status = argResponse.getStatus();
    if (status < 400) {
      return;
    }
    String text = "";
    try {
      if (argResponse.hasEntity()) {
        text = argResponse.readEntity(String.class);
        text = text.length() > 500 ? text.substring(0, 500) + "..." : text;
      }
    } catch (RuntimeException ex) {
      LOG.debug("Cannot read the error body", ex);
    }
    throw exceptionFor(status, "HTTP " + status + " " + argResponse.getStatusInfo().getReasonPhrase() + ": " + text);
  }

  private static RuntimeException exceptionFor(int argStatus, String argMessage) {
    if (argStatus == 404) {
      return new NotFoundException(argMessage);
    }
    if (argStatus == 409) {
      return new ConflictException(argMessage);
    }
    if (argStatus >= 400 && argStatus < 500) {
      return new ClientErrorException(argStatus, argMessage);
    }
    return new ServiceException(argMessage);
  }

  private synchronized Client client() {
    if (_client == null) {
      ClientBuilder builder = ClientBuilder.newBuilder().hostnameVerifier(new DtvHostnameVerifier())
          .connectTimeout(_connectTimeoutMillis, TimeUnit.MILLISECONDS)
          .readTimeout(_readTimeoutMillis, TimeUnit.MILLISECONDS).register(JacksonFeature.class);
      try {
        builder.sslContext(SslUtils.getDefaultSSLContext());
      } catch (Exception ex) {
        throw new ServiceException("Cannot set up TLS", ex);
      }
      if (!isEmpty(_userName)) {
        String pwd = DtvDecrypter.getInstance("config").decryptIfEncrypted(_password);
        builder.register(new BasicAuthFilter(_userName, (pwd == null) ? new char[0] : pwd.toCharArray()));
      }
      builder.register((javax.ws.rs.client.ClientRequestFilter) ctx -> LOG.debug("{} {}{}", ctx.getMethod(),
          ctx.getUri(), (logEntity() && ctx.hasEntity()) ? " " + ctx.getEntity() : ""));
      _client = builder.build();
    }
    return _client;
  }

  /** @return the first non-empty value in these properties (absent ones skipped), else the system property */
  private static String setting(String argName, Properties... argSources) {
    for (Properties props : argSources) {
      if (props != null && !isEmpty(props.getProperty(argName))) {
        return props.getProperty(argName);
      }
    }
    return System.getProperty(argName);
  }

  private static boolean isEmpty(String argValue) {
    return argValue == null || argValue.isEmpty();
  }
}
