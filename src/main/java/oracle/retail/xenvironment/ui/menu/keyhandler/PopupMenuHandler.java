/*
 * Handles a menu key by passing the whole key event to the menu helper to show a popup menu
 * dialog; the handler adds no checks or state of its own.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * The Class PopupMenuHandler.
 */
public class PopupMenuHandler extends AbstractKeyHandler {

    @Inject
    private MenuHelper _menuHelper;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {

        _menuHelper.popUpMenuDialog(argKey);
    }
}
