/*
 * Sets the shared system state into or out of disaster recovery mode from the enter flag, then
 * reports which way it went.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.state.SystemState;

public class DrSetDisasterRecoveryMode
    extends Atom
{
    public static final String ENTER = "enter";

    @Inject
    private SystemState _systemState;

    @SuppressWarnings("boxing")
    @Override
    protected ActionResult runAtomImpl()
        throws IOException
    {
        boolean entryMode = getEntryMode();
        // true enters and false leaves. enter is not asserted, so the config's bool result for a
        // missing key decides the mode.
        _systemState.setInDisasterRecoveryMode(entryMode);

        if (entryMode)
        {
            return ActionResult.success("Successfully entered disaster recovery mode.");
        }

        return ActionResult.success("Successfully left disaster recovery mode.");
    }

    @Override
    protected void validateConfigs()
    {
        // NOP
    }

    private boolean getEntryMode()
    {
        return config().bool(ENTER);
    }
}
