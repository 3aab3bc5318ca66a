// Stand-in for the maker's interface of this name, which cannot be had: the parts of an HTTP request an
// authorization check reads.
package dtv.ipc.server;

import java.net.URI;

/** An HTTP request as seen by an {@link IHttpAuthorizationValidator}. */
public interface IHttpRequestInfo {
  /** @return the first value of the header, or null */
  String getFirstHeader(String argName);

  String getHttpMethod();

  URI getRequestedUri();

  default String getAuthorizationHeader() {
    return getFirstHeader("Authorization");
  }

  default String getDateStringHeader() {
    return getFirstHeader("Date");
  }
}
