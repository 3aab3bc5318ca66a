/*
 * Fails while another thread holds any listed action in the injected lock registry. Each
 * configured name is peeked, and the names found running go into the error message. If none are
 * running, the success message lists the whole configured list.
 */
package oracle.retail.xenvironment.atoms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import oracle.retail.xenvironment.LockedActions;
import oracle.retail.xenvironment.action.ActionResult;

public class ErrorIfActionsRunning
    extends Atom
{
    public static final String ACTION_LIST = "action_list";

    @Inject
    private LockedActions _lockedActions;

    @Override
    protected ActionResult runAtomImpl()
    {
        List<String> runningActions = new ArrayList<>();
        for (String action : getActionList())
        {
            // The peek ignores the current thread, so an action held by the thread running this
            // atom does not count as running.
            if (_lockedActions.peekActionOutsideCurrentThread(action))
            {
                runningActions.add(action);
            }
        }

        if (runningActions.isEmpty())
        {
            // Example: the list [a, b] with neither held gives "[a, b]- complete.".
            return ActionResult.success(Arrays.toString(getActionList()) + "- complete.");
        }

        return ActionResult.error(runningActions.toString() + " - in process.");
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(ACTION_LIST);
    }

    private String[] getActionList()
    {
        return config().array(ACTION_LIST);
    }

}
