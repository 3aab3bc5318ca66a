/*
 * Runs a configured action only when this system's role differs, ignoring case, from the
 * configured role. The action is routed asynchronously by default, or executed in-line when async
 * is false. Either way the atom returns bypass after starting it, while a matching role returns
 * success with nothing run.
 */
package oracle.retail.xenvironment.atoms;

import java.util.Optional;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;

public class RunActionIfNotRole extends Atom {
    public static final String ACTION = "action";
    public static final String ROLE = "role";
    public static final String ASYNC = "async";

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private ActionFactory _actionFactory;

    @Override
    protected ActionResult runAtomImpl() {
        // If this system has the configured role
        if (_xenvConfig.getRole().equalsIgnoreCase(getRoleName())) {
            // A matching role is reported as success, not bypass, so callers see the skip as a
            // normal outcome.
            return ActionResult.success("Is " + getRoleName() + ". " + getActionName() + " will not run.");
        }

        // Async call action if asynchronous
        if (isAsync()) {
            _actionFactory.routeAction(getActionName());
        }

        // Otherwise run synchronously
        else {
            _actionFactory.executeAction(getActionName(), Optional.empty(), Optional.empty());
        }

        return ActionResult.bypass("Is Not " + getRoleName() + ". " + getActionName() + " will run.");
    }

    @Override
    protected void validateConfigs() {
        assertSet(ACTION);
        assertSet(ROLE);
    }

    private String getActionName() {
        return config().get(ACTION);
    }

    private String getRoleName() {
        return config().get(ROLE);
    }

    private boolean isAsync() {
        // A missing async setting defaults to true, so routing rather than in-line execution is
        // the default.
        return config().bool(ASYNC, () -> true);
    }
}
