// Stand-in for part of the maker's IPC server, which cannot be had: HTTP Basic authorization of every request
// through an IHttpAuthorizationValidator, usable on any servlet context of the IPC port.
package dtv.ipc.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.security.Principal;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xstore.passwd.jaas.UserInfo;
import oracle.retail.xstore.passwd.jaas.XsuitePrincipal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets a request through only with credentials the validator accepts (and, if set, the required role); the
 * request then shows the user as its principal and in attribute {@value #USER_ATTRIBUTE}. Otherwise answers 401
 * with {@code WWW-Authenticate: Basic realm="<realm>"} and the server's Date (so time-based clients can retry), or
 * 403 for a {@link ForbiddenException} or a missing role.
 */
public class AuthorizationFilter implements Filter {
  private static final Logger LOG = LogManager.getLogger(AuthorizationFilter.class);
  public static final String USER_ATTRIBUTE = "dtv.ipc.server.user";

  private final IHttpAuthorizationValidator _validator;
  private final String _realm;
  private final String _requiredRole;

  public AuthorizationFilter(IHttpAuthorizationValidator argValidator, String argRealm, String argRequiredRole) {
    _validator = argValidator;
    _realm = argRealm;
    _requiredRole = argRequiredRole;
  }

  @Override
  public void init(FilterConfig argConfig) {
  }

  @Override
  public void destroy() {
  }

  @Override
  public void doFilter(ServletRequest argRequest, ServletResponse argResponse, FilterChain argChain)
      throws IOException, ServletException {
    HttpServletRequest req = (HttpServletRequest) argRequest;
    HttpServletResponse resp = (HttpServletResponse) argResponse;
    UserInfo user = null;
    if (req.getHeader("Authorization") != null) {
      try {
        user = _validator.validateAuthHeader(new IHttpRequestInfo() {
          @Override
          public String getFirstHeader(String argName) {
            return req.getHeader(argName);
          }

          @Override
          public String getHttpMethod() {
            return req.getMethod();
          }

          @Override
          public URI getRequestedUri() {
            return URI.create(req.getRequestURI());
          }
        }, InetAddress.getByName(req.getRemoteAddr()));
      } catch (ForbiddenException ex) {
        resp.sendError(403);
        return;
      } catch (NotAuthorizedException ex) {
        LOG.warn("Authentication failure from {}: {}", req.getRemoteAddr(), ex.getMessage());
      } catch (RuntimeException ex) {
        LOG.error("Unexpected exception authenticating {}", req.getRemoteAddr(), ex);
      }
    }
    if (user == null) {
      resp.setHeader("WWW-Authenticate", "Basic realm=\"" + _realm + "\"");
      resp.setHeader("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
      resp.setStatus(401);
      resp.setContentType("text/plain");
      resp.getOutputStream().write("Unauthorized".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
      return;
    }
    if (_requiredRole != null && !user.hasRole(_requiredRole)) {
      resp.sendError(403);
      return;
    }
    req.setAttribute(USER_ATTRIBUTE, user);
    argChain.doFilter(new UserRequest(req, user), resp);
  }

  /** The request with the authenticated user. */
  private static final class UserRequest extends HttpServletRequestWrapper {
    private final UserInfo _user;

    UserRequest(HttpServletRequest argRequest, UserInfo argUser) {
      super(argRequest);
      _user = argUser;
    }

    @Override
    public String getAuthType() {
      return BASIC_AUTH;
    }

    @Override
    public String getRemoteUser() {
      return _user.getName();
    }

    @Override
    public Principal getUserPrincipal() {
      return new XsuitePrincipal.User(_user.getName());
    }

    @Override
    public boolean isUserInRole(String argRole) {
      return _user.hasRole(argRole);
    }
  }
}
