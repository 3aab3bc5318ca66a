package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;

/**
 * Runs an action if Rolling Close is not enabled.
 */
public class RunActionIfNotRollingClose extends AbstractRollingCloseAwareAtom {

    /** Name of the Xenvironment action to execute. */
    public static final String ACTION = "action";

    @Inject
    private ActionFactory _actionFactory;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws NotFoundException {
        // Do nothing if Rolling Close is enabled.
        if (isRollingClose()) {
            // Skipping because rolling close is enabled counts as success, not as an error or a
            // bypass.
            return ActionResult.success("Rolling close is enabled, action will not run.");
        }
        String actionName = getActionName();
        // The action is only routed, never executed synchronously here. The result confirms the
        // routing, not that the action finished.
        _actionFactory.routeAction(actionName);

        return ActionResult.success("Action [" + actionName + "] routed.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(ACTION);
    }

    private String getActionName() {
        return config().get(ACTION);
    }
}
