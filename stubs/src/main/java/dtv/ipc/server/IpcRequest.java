// Stand-in for the maker's class of this name, which cannot be had: one request to an IPC service.
package dtv.ipc.server;

import dtv.ipc.IHostConnectInfo;

import java.util.Map;
import java.util.function.Function;

/** A request as {@link Server} hands it to an {@link IIpcService}. */
public class IpcRequest {
  /** HTML: a browser (Accept names text/html); JSON: a program such as the IPC client. */
  public enum RequestFormat {
    HTML, JSON
  }

  private final String _service;
  private final String _method;
  private final Map<String, String> _params;
  private final RequestFormat _format;
  private final Function<String, String> _headers;
  private final IHostConnectInfo _requester;

  /**
   * @param argParams all query and form fields, {@code methodName} included when sent
   * @param argHeaders the first value of a request header by name (any case), or null
   */
  public IpcRequest(String argService, String argMethod, Map<String, String> argParams, RequestFormat argFormat,
      Function<String, String> argHeaders, IHostConnectInfo argRequester) {
    _service = argService;
    _method = argMethod;
    _params = argParams;
    _format = argFormat;
    _headers = argHeaders;
    _requester = argRequester;
  }

  /** @return the endpoint path without the leading slash, e.g. "env" or "gui/xenvinit" */
  public String getService() {
    return _service;
  }

  /** @return the method sent, or the service name when none was */
  public String getMethod() {
    return _method;
  }

  public Map<String, String> getParams() {
    return _params;
  }

  public String getHeader(String argName) {
    return _headers.apply(argName);
  }

  public RequestFormat getRequestFormat() {
    return _format;
  }

  public String getRequesterIpAddress() {
    return _requester.getIpAddress();
  }

  public IHostConnectInfo getRequesterInfo() {
    return _requester;
  }

  @Override
  public String toString() {
    return "IpcRequest[" + _service + " " + _method + " " + _params.keySet() + " " + _format + " from "
        + getRequesterIpAddress() + "]";
  }
}
