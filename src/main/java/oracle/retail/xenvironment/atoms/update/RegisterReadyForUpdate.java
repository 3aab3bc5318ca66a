/*
 * Runs on the lead each time a register reports readiness. The register number from config is
 * marked ready in the shared tracker, and the tracker is then asked whether every register is
 * ready. Only when that check passes is the configured update action routed, so the report that
 * completes the set triggers the update while earlier ones just get a success result.
 */
package oracle.retail.xenvironment.atoms.update;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.update.EmptyTrackerException;
import oracle.retail.xenvironment.update.RegisterUpdateReadinessTracker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for setting a register (on lead register) as being ready for updates. It also checks if all registers are ready and routes the configured
 * update action, if so.
 *
 */
public class RegisterReadyForUpdate extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    public static final String REGISTER_NUMBER = "registerNumber";

    public static final String UPDATE_ACTION = "update_action";

    @Inject
    private ActionFactory _actionFactory;
    @Inject
    private RegisterUpdateReadinessTracker _tracker;

    @Override
    protected ActionResult runAtomImpl() throws EmptyTrackerException, NotFoundException {
        long registerNumber = getRegisterNumber();
        // Marking comes before the check, so this register is already included when
        // areAllRegistersReady answers.
        _tracker.setRegisterReady(registerNumber);
        LOG.info("Register #{} is now ready to be updated.", registerNumber);

        if (_tracker.areAllRegistersReady()) {
            String updateAction = getUpdateAction();
            LOG.info("All registers are now ready to be updated.  Running action {}", updateAction);
            _actionFactory.routeAction(updateAction);
            return ActionResult.success("Routed action " + updateAction);
        } else {
            return ActionResult.success("Register " + registerNumber + " is ready to be updated.");
        }
    }

    /**
     * Both keys are required: the register number says which register to mark, and the update
     * action is what gets routed once all are ready.
     */
    @Override
    protected void validateConfigs() {
        assertSet(REGISTER_NUMBER);
        assertSet(UPDATE_ACTION);
    }

    private long getRegisterNumber() {
        return config().longNumber(REGISTER_NUMBER);
    }

    private String getUpdateAction() {
        return config().get(UPDATE_ACTION);
    }
}
