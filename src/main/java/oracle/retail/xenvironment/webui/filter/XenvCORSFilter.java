/*
 * Guards requests against cross-origin use: the host and port parsed from the Origin header must
 * equal those of the request URL, or the request is answered with HTTP 400 and not passed on. A
 * request without an Origin header, or any request while the application runs in development mode,
 * skips the check and goes straight down the filter chain. No state is kept between requests, so
 * init and destroy have nothing to do.
 */
package oracle.retail.xenvironment.webui.filter;

import dtv.util.ApplicationMode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet filter to implement a very simple CORS content security check. Disallows any requests with an 'Origin' header that does not
 * match the host and port of the request.
 */
public class XenvCORSFilter implements Filter {
    private static final Logger LOG = LogManager.getLogger();

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doFilter(ServletRequest argRequest, ServletResponse argResponse, FilterChain argFilterChain) throws IOException,
            ServletException {
        HttpServletRequest req = (HttpServletRequest) argRequest;

        String origin = req.getHeader("Origin");

        // Set true only for the two bypass cases, so that the pass-through to the chain happens in
        // one place below.
        boolean checkNotRequired;
        if (origin == null || origin.isEmpty()) {
            LOG.debug("Origin header was empty, allowing request from [{}]", () -> req.getRemoteAddr());
            checkNotRequired = true;
        } else if (ApplicationMode.isDevelopment()) {
            LOG.info("Development mode enabled - allowed request from [{}]", () -> req.getRemoteAddr());
            checkNotRequired = true;
        } else {
            checkNotRequired = false;
        }

        if (checkNotRequired) {
            argFilterChain.doFilter(argRequest, argResponse);
            return;
        }

        try {
            // getRequestURL rebuilds the URL the client addressed, so its host and port are what
            // the browser used; URI.getPort gives -1 when no port is written.
            URI appUri = new URI(req.getRequestURL().toString());
            URI originUri = new URI(origin);

            String originDomain = originUri.getHost();

            boolean sameOrigin = appUri.getHost().equals(originDomain) && appUri.getPort() == originUri.getPort();

            if (sameOrigin) {
                argFilterChain.doFilter(argRequest, argResponse);
                return;
            } else {
                LOG.error("Unauthorized request (CORS) - from [{}] - [{}] - app [{}:{}] - origin [{}:{}]", () -> req.getRemoteAddr(),
                        () -> req.getPathInfo(), () -> appUri.getHost(), () -> appUri.getPort(), () -> originUri.getHost(), () -> originUri.getPort());
            }
        } catch (URISyntaxException ex) {
            // A malformed request URL or Origin value ends here, is logged at INFO and, like a
            // mismatch, falls through to the 400 response.
            LOG.catching(Level.INFO, ex);
        }

        ((HttpServletResponse) argResponse).sendError(HttpServletResponse.SC_BAD_REQUEST);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(FilterConfig filterConfig) {
        // do nothing
    }
}
