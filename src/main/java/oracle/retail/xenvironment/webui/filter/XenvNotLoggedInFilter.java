/*
 * Lets a request through only when its existing HTTP session holds a Jetty authenticated user
 * whose identity, principal and principal name are all non-null; anything else is logged and
 * answered with HTTP 401. In development mode, OPTIONS requests pass before any session check. The
 * filter keeps no state of its own.
 */
package oracle.retail.xenvironment.webui.filter;

import dtv.util.ApplicationMode;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.UserIdentity;

/**
 * Filter implementation to disallow all requests from non-logged in users
 * responds with HTTP 401 (Not Logged In)
 * 
 */
public class XenvNotLoggedInFilter implements Filter {
    private static final Logger LOG = LogManager.getLogger(XenvNotLoggedInFilter.class);

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException,
            ServletException {
        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse resp = (HttpServletResponse) servletResponse;

        // Passing false means a request with no session does not create one just to be rejected; a
        // null session leads straight to the 401 below.
        HttpSession session = req.getSession(false);

        if( ApplicationMode.isDevelopment() && req.getMethod().equals("OPTIONS")){
            // allow unauthenticated OPTIONS requests in development mode
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        
        if (session != null) {
            // Jetty keeps the login under this attribute key; a missing value or any other type
            // fails the instanceof check.
            Object user = session.getAttribute("org.eclipse.jetty.security.UserIdentity");
            if (user instanceof Authentication.User) {
                UserIdentity userIdentity = (((Authentication.User) user).getUserIdentity());
                if (userIdentity != null) {
                    Principal userPrincipal = userIdentity.getUserPrincipal();
                    if (userPrincipal != null) {
                        String userName = userPrincipal.getName();
                        if (userName != null) {
                            // Only here, with a user name present, does the request continue;
                            // every failed null or type check above drops out to the rejection.
                            filterChain.doFilter(servletRequest, servletResponse);
                            return;
                        }
                    }
                }
            }
        }

        // The supplier form builds the message only when ERROR logging is enabled.
        LOG.error(() -> "Unauthorized request (not logged in) -  from [" + req.getRemoteAddr() + "] " + req.getMethod()
                + " " + req.getRequestURI());
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    @Override
    public void init(FilterConfig filterConfig) {

    }

}
