/*
 * Carries out system requests named by a menu key's program to run, compared without case:
 * BringToFront and PrintScreen go to the system handler helper with the configuration, and
 * IPCRunAtom re-dispatches through the IPC_RUN_ATOM menu key. Other values do nothing.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.SystemHandlerHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * The Class SystemHandler.
 */
public class SystemHandler extends AbstractKeyHandler {

    @Inject
    private MenuHelper _menuHelper;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private MenuKey.Factory _menuKeyFactory;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {

        String programToRun = argKey.getProgramToRun();
        if (programToRun.equalsIgnoreCase("BringToFront")) {
            SystemHandlerHelper.handleSystemRequest(_xenvConfig, "BringToFront");
        } else if ("PrintScreen".equalsIgnoreCase(programToRun)) {
            SystemHandlerHelper.handleSystemRequest(_xenvConfig, "PrintScreen");
        } else if ("IPCRunAtom".equalsIgnoreCase(programToRun)) {
            // The IPC_RUN_ATOM key's own action command is processed with an event derived from
            // it; if the factory has no such key, the request is dropped without notice.
            MenuKey menuKey = _menuKeyFactory.valueOf("IPC_RUN_ATOM");
            if (menuKey != null) {
                _menuHelper.processKeyFunction(menuKey.getActionCommand(), argKey.derive(menuKey), true);
            }
        }
    }
}
