// Stand-in for the maker's interface of this name, which cannot be had: checks the Authorization header of a request.
package dtv.ipc.server;

import java.net.InetAddress;

import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xstore.passwd.jaas.UserInfo;

/** Validates the credentials of an HTTP request. */
public interface IHttpAuthorizationValidator {
  /**
   * @return the authenticated user, or null when the request carries no acceptable credentials
   * @throws NotAuthorizedException when the credentials are refused
   */
  UserInfo validateAuthHeader(IHttpRequestInfo argRequest, InetAddress argRequester) throws NotAuthorizedException;
}
