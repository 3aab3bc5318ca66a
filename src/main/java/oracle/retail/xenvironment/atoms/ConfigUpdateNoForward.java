package oracle.retail.xenvironment.atoms;

import java.util.Map;

import oracle.retail.xenvironment.action.ActionResult;

/**
 * {@link ConfigUpdate} as run on a register that another register forwarded it to: writes the settings locally and
 * forwards nothing.
 */
public class ConfigUpdateNoForward extends ConfigUpdate {

    @Override
    protected ActionResult forwardToAll(Map<String, String> configMap) {
        return ActionResult.success("Config update was successful.");
    }
}
