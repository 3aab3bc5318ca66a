/*
 * Asks the HTTPS file server to stop after the configured delay in seconds, logs the delay with a
 * singular or plural unit, and reports success once stop returns.
 */
package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.fileserver.HttpsFileServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stops the file server
 *
 */
public class ShutdownFileServer extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    /** Configuration key for the stop delay in seconds. */
    protected static final String TIMEOUT = "timeout";

    @Inject
    private HttpsFileServer _fileServer;

    /**
    * {@inheritDoc}
    */
    @Override
    protected ActionResult runAtomImpl() {

        // The unit word comes from getPluralString, given both the singular and the plural form.
        LOG.info("Asking file server to stop with delay of [" + getTimeout() + "] "
                        + getPluralString(getTimeout(), "second", "seconds"));
        _fileServer.stop(getTimeout());
        return ActionResult.success("File server shutdown complete.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // timeout has no default here, so it must be configured.
        assertSet(TIMEOUT);
    }

    private int getTimeout() {
        return config().integer(TIMEOUT);
    }
}
