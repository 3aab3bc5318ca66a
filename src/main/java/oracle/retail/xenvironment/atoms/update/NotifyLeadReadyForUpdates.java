/*
 * Sends this register's number to the lead's Xenvironment engine as an IPC message, using the
 * action name held in the action config value, which validateConfigs requires to be set.
 */
package oracle.retail.xenvironment.atoms.update;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.IpcMessageHelper;

/**
 * 
 * Notifies the lead that this register is ready for updating.
 * 
 */
public class NotifyLeadReadyForUpdates extends Atom {

    public static final String ACTION = "action";

    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private IpcMessageHelper _msgHelper;

    @Override
    protected ActionResult runAtomImpl() {
        Map<String, String> paramMap = new HashMap<>();
        // The key has the same text as RegisterReadyForUpdate.REGISTER_NUMBER, the name under
        // which that atom reads the register number.
        paramMap.put("registerNumber", String.valueOf(_xenvConfig.getRegisterNumber()));
        String action = config().get(ACTION);
        _msgHelper.sendMessageToXenvironmentEngine(_xenvConfig.getLeadHostInfo(), action, paramMap);
        return ActionResult.success("Notified lead that this register is ready for updates.");
    }

    @Override
    protected void validateConfigs() {
        assertSet(ACTION);
    }
}
