/*
 * Sends a menu key's program to run as an IPC message whose parameters come from its run argument:
 * each comma-separated piece is trimmed and, if not blank, stored under "param" plus its one-based
 * position.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import dtv.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class IPCKeyHandler.
 */
@Deprecated
public class IPCKeyHandler extends AbstractKeyHandler {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private IPCClientMessageHelper _ipcClientMessageHelper;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {
        LOG.debug(argKey.getProgramToRun());
        _ipcClientMessageHelper.sendMessage(argKey.getProgramToRun(), getParameters(argKey));
    }

    /**
     * Translate the run argument into the key-value pairs, only if the string presents. The run argument comes split by
     * comma
     */
    private Map<String, String> getParameters(XenvMenuKeyEvent argKey) {

        Map<String, String> inputs = new HashMap<String, String>();

        // With no run argument the method returns an empty map instead of the fresh HashMap.
        if (null == argKey.getRunArgument()) {
            return Collections.emptyMap();
        }

        String[] arrArgs = StringUtils.split(argKey.getRunArgument(), ',');
        for (int i = 0; i < arrArgs.length; i++) {
            // Trimming keeps surrounding spaces out of the parameter values.
            String val = arrArgs[i].trim();

            // Blank pieces are skipped but the counter still advances, so pieces "x", " ", "y"
            // give param1=x and param3=y with no param2.
            if (!val.isEmpty()) {
                inputs.put("param" + Integer.toString(i + 1), val); /* $NON-NLS-1$ */
            }
        }

        return inputs;
    }
}
