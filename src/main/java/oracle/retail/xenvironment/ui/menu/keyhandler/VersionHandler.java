/*
 * Handles a menu key by asking the menu helper to show the version message; the key event itself,
 * including its program to run and run argument, is not read.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * The Class VersionHandler.
 */
public class VersionHandler extends AbstractKeyHandler {

    @Inject
    private MenuHelper _menuHelper;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {

        _menuHelper.promptVersionMessage();
    }
}
