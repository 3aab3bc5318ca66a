/*
 * Waits until none of the configured actions is held by a thread other than the caller, polling
 * LockedActions through the AbstractWait loop. Each round it collects the names still running and
 * sets them as the waiting message, for example "Still waiting for actions to complete: [a, b]".
 */
package oracle.retail.xenvironment.atoms.wait;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.retail.xenvironment.LockedActions;

public class WaitForActionsToComplete extends AbstractWait
{

    public static final String ACTION_LIST = "action_list";

    @Inject
    private LockedActions _lockedActions;

    @Override
    protected boolean isDone()
    {
        List<String> runningActions = new ArrayList<>();
        for (String action : getActionList())
        {
            // Only other threads count, so an action locked by the thread running this atom does
            // not hold it up.
            if (_lockedActions.peekActionOutsideCurrentThread(action))
            {
                runningActions.add(action);
            }
        }
        if (runningActions.isEmpty())
        {
            return (true);
        }
        else
        {
            String plural = runningActions.size() == 1 ? "action" : "actions";
            setCurrentWaitingMessage("Still waiting for " + plural + " to complete: " + runningActions);
            return (false);
        }
    }

    @Override
    protected void validateConfigs()
    {
        super.validateConfigs();
        assertSet(ACTION_LIST);
    }

    private String[] getActionList()
    {
        return (config().array(ACTION_LIST));
    }

}
