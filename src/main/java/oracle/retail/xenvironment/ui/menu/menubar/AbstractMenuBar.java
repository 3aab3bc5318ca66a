package oracle.retail.xenvironment.ui.menu.menubar;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import oracle.retail.xenvironment.ui.XenvMain;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base menu bar. It always starts with a disabled label menu and may add a File menu. Subclasses
 * react to menu clicks by overriding processActions.
 */
public abstract class AbstractMenuBar extends JMenuBar {
    private static final long serialVersionUID = 1L;

    /**
     * Class logger.
     */
    private static final Logger LOG = LogManager.getLogger(AbstractMenuBar.class);

    /** Menu helper class */
    private final MenuHelper _menuHelper;

    /** Font configuration helper */
    private final FontConfigHelper _fontConfigHelper;

    /** Base menu attached to root MenuBar. */
    private final JMenu _menu = new JMenu();

    /** The File Menu Group */
    private final JMenu _fileMenuGrp;

    /**
     * Base menu name.
     */
    private String _menuLabel = TranslationHelper.tr("_BaseMenuItem");

    /**
     * Creates a new MenuBar.<br>
     * 
     * @param argMenuHelper The menu helper
     * @param argFontConfigHelper The font configuration helper
     * @param argSeparator Whether this menu should show a separator after the base menu and add the "File"
     *            menu.
     */
    protected AbstractMenuBar(MenuHelper argMenuHelper, FontConfigHelper argFontConfigHelper, boolean argSeparator) {
        super();

        // This must be assigned before makeMenuGroup runs below, because that method reads the
        // font helper.
        _fontConfigHelper = argFontConfigHelper;
        _menuHelper = argMenuHelper;

        // The File group is always built, so the field is never null. It is only attached to the
        // bar when argSeparator is true.
        _fileMenuGrp = makeMenuGroup("_FileMenuGroup");

        if (argSeparator) {
            // For example, the translated base name followed by "   |" marks the label off from
            // the menus to its right.
            _menuLabel += "   |";
        }

        _menu.setText(_menuLabel);
        _menu.setEnabled(false); // Keep disabled
        add(_menu);

        if (argSeparator) {
            // Add the "File" menu.
            _fileMenuGrp.add(makeMenuItem("_FileMenuItemVersion"));
            _fileMenuGrp.addSeparator();
            _fileMenuGrp.add(makeMenuItem("_FileMenuItemExit"));
            add(_fileMenuGrp);
        }
    }

    /**
     * Make a menu group for attaching single or more menu items.
     * 
     * @param menuGrpText The menu group text to show.
     * @return the menu group.
     */
    protected JMenu makeMenuGroup(String menuGrpText) {

        JMenu menuGrp = new JMenu(TranslationHelper.translateWithoutRequiringPrefix(menuGrpText));
        menuGrp.setEnabled(true);
        menuGrp.setDisplayedMnemonicIndex(0);
        menuGrp.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MENUITEM_LABEL));
        menuGrp.addActionListener(this::actionPerformed);
        // The action command holds the untranslated key, so actionPerformed and subclasses match
        // on the key whatever the display language.
        menuGrp.setActionCommand(menuGrpText);
        return menuGrp;
    }

    /**
     * Make a Menu Item for the Menu Group
     * 
     * @param menuItemText The text on the Menu Item.
     * @return the menu Item.
     */
    protected JMenuItem makeMenuItem(String menuItemText) {

        JMenuItem item = new JMenuItem(TranslationHelper.translateWithoutRequiringPrefix(menuItemText));
        item.setEnabled(true);
        item.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MENUITEM_LABEL));
        item.addActionListener(this::actionPerformed);
        item.setActionCommand(menuItemText);
        return item;
    }

    /**
     * Processes the menu action events for the subclass.
     * 
     * @param argAction action event to be processed
     */
    protected void processActions(ActionEvent argAction) {

    }

    private void actionPerformed(ActionEvent action) {

        LOG.debug("MenuItem Action is: {}", action.getActionCommand());

        // File commands are handled here first. processActions is still called afterwards for
        // every command, these included.
        if (action.getActionCommand().equals("_FileMenuItemExit")) {
            XenvMain.shutDown(4);
        } else if (action.getActionCommand().equals("_FileMenuItemVersion")) {
            _menuHelper.promptVersionMessage();
        }

        processActions(action);
    }
}
