/*
 * Shows the system information screen for a menu key after showing the frame's please-wait
 * indicator for the key's wait time in milliseconds. It implements IKeyHandler directly, so it
 * keeps the interface default of null validity checks.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class SystemInfoHandler.
 */
public class SystemInfoHandler implements IKeyHandler {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private MenuHelper _menuHelper;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent key) {
        LOG.debug("System Info Key Handler");
        XenvFrame.showPleaseWait(key.getWaitMillis());
        _menuHelper.showSystemInfoScreen();
    }
}
