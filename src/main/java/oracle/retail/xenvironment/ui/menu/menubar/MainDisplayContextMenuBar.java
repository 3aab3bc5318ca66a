/*
 * Builds the menu bar for the main display context. The base constructor adds the disabled base
 * menu and the File menu, and this class then appends a Support menu. Item clicks reach
 * processActions after the base class has handled its own File commands. Support commands are
 * mapped to display context names and passed to the display manager.
 */
package oracle.retail.xenvironment.ui.menu.menubar;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainDisplayContextMenuBar extends AbstractMenuBar {
    /** Serial UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Class logger.
     */
    private static final Logger LOG = LogManager.getLogger(MainDisplayContextMenuBar.class);

    /** The display manager. */
    private final DisplayManager _displayManager;

    /**
     * Creates the menu bar for the main display context, with the "File" and "Support" menus.
     */
    public MainDisplayContextMenuBar(DisplayManager argDisplayManager, MenuHelper argMenuHelper,
            FontConfigHelper argFontConfigHelper) {
        // Passing true appends the separator to the base menu label and adds the File menu, so
        // Support appears after File.
        super(argMenuHelper, argFontConfigHelper, true);

        _displayManager = argDisplayManager;
        // Add the Support menu
        // All support items go here.
        JMenu supportMenuGrp = makeMenuGroup("_SupportMenuGroup");
        // Each item's action command is its untranslated key, which is the string processActions
        // switches on.
        supportMenuGrp.add(makeMenuItem("_SupportMenuItemMainView"));
        supportMenuGrp.addSeparator();
        supportMenuGrp.add(makeMenuItem("_SupportMenuItemSysInfo"));

        // The final menu structure is built
        add(supportMenuGrp);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    protected void processActions(ActionEvent argAction) {

        // Maps each support command key to a context name for the display manager; any other
        // command, including the File commands the base class also passes through, reaches the
        // default branch and is logged.
        switch (argAction.getActionCommand()) {
        case "_SupportMenuItemMainView":
            _displayManager.requestChangeDisplayContext("MAIN_CONTEXT");
            break;
        case "_SupportMenuItem2020":
            _displayManager.requestChangeDisplayContext("MAIN_BROWSER_CONTEXT");
            break;
        case "_SupportMenuItemSysInfo":
            _displayManager.requestChangeDisplayContext("MAIN_SYSTEM_INFO_CONTEXT");
            break;
        case "_SupportMenuItemSysMon":
            _displayManager.requestChangeDisplayContext("MAIN_SYSTEM_MONITOR_CONTEXT");
            break;
        default:
            LOG.error("Context does not exist (MenuBar);" + argAction.getActionCommand());
            break;
        }

    }
}
