/*
 * Ends sessions after a period with no requests through this filter: each request stamps the
 * current time into a session attribute, and a later request arriving once that time plus the
 * configured timeout has passed invalidates the session and logs the user out. init must run
 * first, since it sets the timeout that doFilter adds to the stamp.
 */
package oracle.retail.xenvironment.webui.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A simple filter for session invalidation based on a configured timeout with no activity.
 */
public class XenvSessionTimeoutFilter implements Filter {
    private static final Logger LOG = LogManager.getLogger(XenvSessionTimeoutFilter.class);
    private static final String LAST_TIMEOUT_ELIGIBLE_ACTIVITY = "lastTimeoutEligibleActivity";

    /**
     * Idle limit in milliseconds, set once by init from the sessionTimeout parameter given in
     * seconds.
     */
    private long _timeout;

    @Override
    public void init(FilterConfig filterConfig) {
        // A missing or non-numeric parameter makes Long.valueOf throw NumberFormatException, so
        // init fails.
        _timeout = Long.valueOf(filterConfig.getInitParameter("sessionTimeout")) * 1000;
        LOG.info("Setting session timeout in seconds: " + _timeout);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // getSession() creates a session when none exists, so a first request finds the attribute
        // null and only stamps the time.
        HttpSession session = ((HttpServletRequest) servletRequest).getSession();
        if (session.getAttribute(LAST_TIMEOUT_ELIGIBLE_ACTIVITY) == null) {
            LOG.debug(() -> "Setting last eligible timeout activity.");
            session.setAttribute(LAST_TIMEOUT_ELIGIBLE_ACTIVITY, System.currentTimeMillis());
            filterChain.doFilter(servletRequest, servletResponse);
        } else {
            // Example: a timeout of 900 s gives 900000 ms; a last activity at 1000000 makes
            // timedOutTime 1900000, and a request at 1900000 or later expires the session.
            long timedOutTime = (Long) session.getAttribute(LAST_TIMEOUT_ELIGIBLE_ACTIVITY) + _timeout;
            if (timedOutTime <= System.currentTimeMillis()) {
                LOG.info(() -> "Session " + session.getId() + " timed out as of " + timedOutTime + "(" + System.currentTimeMillis() + ")");
                session.invalidate();
                ((HttpServletRequest) servletRequest).logout();
                // on without the session: a filter or resource that needs a login refuses the request
                filterChain.doFilter(servletRequest, servletResponse);
            } else {
                // Refreshing the stamp on each request in time makes the limit a sliding idle
                // window rather than a fixed lifetime.
                session.setAttribute(LAST_TIMEOUT_ELIGIBLE_ACTIVITY, System.currentTimeMillis());
                LOG.debug(() -> "Resetting last eligible timeout activity.");
                filterChain.doFilter(servletRequest, servletResponse);
            }
        }

    }

    @Override
    public void destroy() {

    }

}
