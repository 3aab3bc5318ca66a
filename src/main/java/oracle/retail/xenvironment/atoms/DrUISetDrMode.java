/*
 * Passes the enter flag to the UI messenger as its disaster recovery mode and reports the value it
 * set.
 */
package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.ui.UIMessenger;

public class DrUISetDrMode
    extends Atom
{
    public static final String ENTER = "enter";

    @Inject
    private UIMessenger _uiMessenger;

    @SuppressWarnings("boxing")
    @Override
    protected ActionResult runAtomImpl()
    {
        _uiMessenger.setDisasterRecoveryMode(isDrMode());
        // isDrMode reads the config again, so the message shows the same flag value that was just
        // sent.
        return ActionResult.success("Successfully set UI disaster recovery mode to " + isDrMode());
    }

    @Override
    protected void validateConfigs()
    {
        // NOP
    }

    private boolean isDrMode()
    {
        return config().bool(ENTER);
    }

}
