/*
 * At bootstrap, routes every action that MarkerHelper reports a resume marker for back through
 * ActionFactory, in the order returned.
 */
package oracle.retail.xenvironment.init;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.util.MarkerHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunResumableActionsInitBean implements IXenvInitBean {
    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private MarkerHelper _markerHelper;
    @Inject
    private ActionFactory _actionFactory;

    @Override
    public void invoke() {
        LOG.info("Running resumable actions...");

        for (String item : _markerHelper.getResumeMarkers()) {
            LOG.info("Resuming '{}'...", item);

            try {
                // Catching Throwable keeps one failing action, even an Error, from stopping the
                // rest; each failure is logged.
                _actionFactory.routeAction(item);
            } catch (Throwable ex) {
                LOG.error("Exception occurred during running of resumable chain", ex);
            }
        }
    }
}
