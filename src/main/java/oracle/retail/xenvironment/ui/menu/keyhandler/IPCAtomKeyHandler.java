/*
 * Handles a menu key by logging its program to run at debug level and sending that same value as
 * an IPC atom message through the injected client message helper.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class IPCAtomKeyHandler.
 */
public class IPCAtomKeyHandler extends AbstractKeyHandler {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private IPCClientMessageHelper _ipcClientMessageHelper;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {
        LOG.debug(argKey.getProgramToRun());
        // The run argument is not read; only the program to run is sent.
        _ipcClientMessageHelper.sendIPCAtomMessage(argKey.getProgramToRun());
    }
}
