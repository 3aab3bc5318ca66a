/*
 * Keeps the frame's menu bar in step with the display context. init builds a menu bar with no menu
 * and a main one, makes the main one current, and enrolls this object with DisplayManager. From
 * then on, every requestChangeDisplayContext calls notifyChangeContext, which picks the bar and
 * installs it on XenvFrame.
 */
package oracle.retail.xenvironment.ui;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.context.IContextRegistrant;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.menubar.AbstractMenuBar;
import oracle.retail.xenvironment.ui.menu.menubar.MainDisplayContextMenuBar;
import oracle.retail.xenvironment.ui.menu.menubar.NoMenuMenuBar;

public class MenuBarManager implements IContextRegistrant {

    private AbstractMenuBar _noMenuMenuBar;
    private AbstractMenuBar _mainMenuBar;

    private AbstractMenuBar _currentMenuBar;

    @Inject
    private XenvConfig _cfgMgr;
    @Inject
    private DisplayManager _displayManager;
    @Inject
    private MenuHelper _menuHelper;
    @Inject
    private FontConfigHelper _fontConfigHelper;

    /**
     * Instantiates a new menu bar manager.
     */
    public MenuBarManager() {
        // Do nothing
    }

    /**
     * Requires init to have run first, or _currentMenuBar is still null when it is installed.
     */
    @Override
    public void notifyChangeContext(String requestedContext) {
        // Only these two contexts switch to the main bar; any other context keeps whatever bar was
        // current.
        if ("MAIN_CONTEXT".equals(requestedContext)
        || "MAIN_SYSTEM_INFO_CONTEXT".equals(requestedContext)) {
            _currentMenuBar = _mainMenuBar;
        }
        if (_cfgMgr.isUIContextMenuBarEnabled()) {
            XenvFrame.setXenvMenuBar(_currentMenuBar);
        }
        showHideMenuBar();
    }

    protected void showHideMenuBar() {
        // When the configuration disables the menu bar, the empty NoMenuMenuBar is installed
        // instead of the current bar.
        if (_cfgMgr.isUIContextMenuBarEnabled()) {
            XenvFrame.setXenvMenuBar(_currentMenuBar);
        } else {
            XenvFrame.setXenvMenuBar(_noMenuMenuBar);
        }
    }

    private void init() {
        _noMenuMenuBar = new NoMenuMenuBar(_menuHelper, _fontConfigHelper);
        _mainMenuBar = new MainDisplayContextMenuBar(_displayManager, _menuHelper, _fontConfigHelper);
        _currentMenuBar = _mainMenuBar;
        // Enrolling last means notifications only arrive once both bars exist.
        _displayManager.enrollContextRegistrant(this);
    }
}
