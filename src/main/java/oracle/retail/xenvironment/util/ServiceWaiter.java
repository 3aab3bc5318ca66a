package oracle.retail.xenvironment.util;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xstore.jna.NativeApiHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encapsulates the means of waiting for the configured system services to start.
 */
public class ServiceWaiter {
    private static final Logger LOG = LogManager.getLogger(ServiceWaiter.class);

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Synchronously waits for every configured startup service to transition to started
     */
    private void waitForAllServicesStarted() {
        // The configured array must be non-null. An empty array returns without waiting.
        if (_xenvConfig.getStartupServices().length == 0) {
            LOG.info("Xenvironment is not configured to wait for any system services to start.");
            return;
        }

        LOG.info("Waiting for services to start...");

        for (String serviceName : _xenvConfig.getStartupServices()) {
            LOG.debug(() -> "Calling waitForServiceStart on " + serviceName);
            try {
                // Each service gets the full timeout of its own, so three services can take up to
                // three timeouts in total.
                NativeApiHelper.getInstance().waitForServiceStart(serviceName, _xenvConfig.getServiceStartupTimeout(),
                        LOG);
            } catch (IOException | InterruptedException | TimeoutException ex) {
                // A failed wait for one service is logged and the remaining services are still waited
                // for; an interrupt ends the whole wait and keeps the thread's interrupt flag.
                LOG.catching(ex);
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        LOG.debug("Service start wait complete.");
    }
}
