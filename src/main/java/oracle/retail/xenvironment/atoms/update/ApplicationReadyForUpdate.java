/*
 * Records which kind of application has reported that it is ready for updates, using an injected
 * readiness tracker and the configured application type. Mobile server and new desktop set the
 * mobile flag, and every other type sets the desktop Xstore flag. When the tracker then reports
 * that all parties are ready, it is reset and the action named in action_to_run_when_ready is
 * routed. Readiness can build up over several runs only when they share the same tracker instance.
 */
package oracle.retail.xenvironment.atoms.update;

import dtv.util.common.CommonConstants;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.update.ApplicationUpdateReadinessTracker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Atom reports that this application is ready to get updates. Once all applications are
 * ready, the configured action is routed.
 *
 */
public class ApplicationReadyForUpdate extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    public static final String ACTION_TO_RUN_WHEN_READY = "action_to_run_when_ready";

    @Inject
    private ActionFactory _actionFactory;
    @Inject
    private ApplicationUpdateReadinessTracker _updateTracker;

    @Override
    protected ActionResult runAtomImpl() throws NotFoundException {
        // The configured type string must match an enum constant exactly, or valueOf throws
        // IllegalArgumentException before any flag is set.
        switch (getFormFactor()) {
            case MOBILE_SERVER: // fall through
            case NEW_DESKTOP:
                _updateTracker.setMobileReady(true);
                LOG.info("Mobile server reports ready.");
                break;
            default:
                _updateTracker.setDesktopXstoreReady(true);
                LOG.info("Desktop Xstore reports ready.");
                break;
        }

        if (_updateTracker.areWeReady()) {
            // The tracker is reset before routing, so the next round of readiness reports starts
            // from cleared flags even if routing fails.
            _updateTracker.reset();
            _actionFactory.routeAction(getReadyToRunActionName());
            return ActionResult.success("Routed action " + getReadyToRunActionName());
        } else {
            return ActionResult.success("Successfully updated status.");
        }
    }
    @Override
    protected void validateConfigs() {
        assertSet(ACTION_TO_RUN_WHEN_READY);
        assertSet("xstore.application.type");
    }

    private CommonConstants.ApplicationType getFormFactor() {
        return CommonConstants.ApplicationType.valueOf(config().get("xstore.application.type"));
    }

    private String getReadyToRunActionName() {
        return config().get(ACTION_TO_RUN_WHEN_READY);
    }



}
