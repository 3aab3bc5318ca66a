/*
 * Checks HTTP requests against a validator and turns the outcome into one of the server's
 * authenticator results. Each exchange is wrapped in an adapter that exposes its request headers,
 * method and URI as an IHttpRequestInfo, and the validator is given that adapter plus the client's
 * IP address. A user with the XenvAdmin role becomes an HttpPrincipal in the configured realm. A
 * validated user without that role gets a plain 403. A missing authorization value, a null user or
 * any other exception gets a 401 retry that carries a Basic challenge.
 */
package oracle.retail.xenvironment.fileserver;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import dtv.ipc.server.IHttpAuthorizationValidator;
import dtv.ipc.server.IHttpRequestInfo;

import java.net.URI;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xstore.passwd.jaas.UserInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Basic authentication for the file server. Adapts the
 * {@link com.sun.net.httpserver.HttpExchange} class to
 * {@link IHttpRequestInfo} objects so that an
 * {@link IHttpAuthorizationValidator} can validate the request.
 */
public class BasicAuthenticator extends Authenticator {
    private static final Logger LOG = LogManager.getLogger(BasicAuthenticator.class);

    private final String _realm;
    private final IHttpAuthorizationValidator _authValidator;

    public BasicAuthenticator(IHttpAuthorizationValidator argAuthValidator, String argRealm) {
        _authValidator = argAuthValidator;
        _realm = argRealm;
    }

    @Override
    public Result authenticate(HttpExchange httpExchange) {
        HttpRequestInfoAdapter requestInfo = new HttpRequestInfoAdapter(httpExchange);

        // When the request carries no authorization value, the validator is never called and the
        // client is challenged straight away.
        if (requestInfo.getAuthorizationHeader() == null) {
            LOG.error("No authorization received, sending retry.");
            return authRequiredResult(httpExchange);
        }

        try {
            UserInfo user = _authValidator.validateAuthHeader(requestInfo,
                    httpExchange.getRemoteAddress().getAddress());
            // A null user means the credentials were rejected. The client's Date header only goes
            // into the exception message, and that message is caught below without being logged,
            // so both branches end in the same 401 retry.
            if (user == null) {
                String clientDate = requestInfo.getDateStringHeader();
                if (clientDate == null) {
                    throw new NotAuthorizedException("Basic");
                } else {
                    throw new NotAuthorizedException("Not Authorized with client date/time "
                            + clientDate);
                }
            } else {
                // TODO: Move this should be moved to some auth handler class
                //       if this class keeps growing!
                if (!user.hasRole("XenvAdmin")) {
                    throw new ForbiddenException();
                }

                return new Success(new HttpPrincipal(user.getName(), _realm));
            }
        } catch (ForbiddenException ex) {
            // A Failure, unlike a Retry, sets no WWW-Authenticate header, so the client is not
            // asked to send credentials again.
            return new Failure(403);
        } catch (NotAuthorizedException ex) {
            // Fall out to return the auth required.
            LOG.error("Authentication failure from " + httpExchange.getRemoteAddress());
        } catch (Exception ex) {
            // We treat any exception other than an authorized
            // result as
            // a basic authentication failure.
            LOG.error("Unexpected exception authenticating " + httpExchange.getRemoteAddress(), ex);
        }
        // Reached from both the NotAuthorizedException catch and the catch-all, so every non-403
        // failure challenges the client again.
        return authRequiredResult(httpExchange);
    }

    /**
     * Build an exchange response to indicate a need for authorization
     *
     * @param argExchange
     * @return the response
     */
    private Result authRequiredResult(HttpExchange argExchange) {
        argExchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + _realm + "\"");
        // The challenge response also carries the server's current time as an RFC 1123 Date header
        // in UTC.
        argExchange.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        return new Retry(401);
    }

    /**
     * Reads straight from the exchange on each call and keeps no copy of its own, so it reflects
     * the request as it stands when the validator asks.
     */
    private static class HttpRequestInfoAdapter implements IHttpRequestInfo {
        private final HttpExchange _httpExchange;

        HttpRequestInfoAdapter(HttpExchange argHttpExchange) {
            _httpExchange = argHttpExchange;
        }

        @Override
        public String getFirstHeader(String argKey) {
            // Headers.getFirst returns null when the header is absent, and callers must allow for
            // that.
            return _httpExchange.getRequestHeaders().getFirst(argKey);
        }

        @Override
        public String getHttpMethod() {
            return _httpExchange.getRequestMethod();
        }

        @Override
        public URI getRequestedUri() {
            return _httpExchange.getRequestURI();
        }
    }
}
