/*
 * Turns the inherited marker check into a result. An existing marker gives an error saying the
 * described action is in process, and a missing one gives success saying it is complete.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

/**
 * This action will fail if the Marker file specified exists.
 *
 */
public class ErrorIfActionIncomplete
    extends AbstractCheckMarker
{

    protected static final String ACTION_DESCRIPTION = "action_description";

    @Override
    protected ActionResult exists()
    {
        return ActionResult.error(getActionDescription() + " in process...");
    }

    @Override
    protected ActionResult notExists()
    {
        return ActionResult.success(getActionDescription() + " is complete...");
    }

    @Override
    protected void validateConfigs()
    {
        // The parent's checks run first, then action_description is required.
        super.validateConfigs();
        assertSet(ACTION_DESCRIPTION);
    }

    private String getActionDescription()
    {
        return config().get(ACTION_DESCRIPTION);
    }
}
