package oracle.retail.xenvironment.ui.dialogs;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.Translatable;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

/**
 * A dialog that shows a list of menu items. Each list item relates to a
 * defined menu key that when selected can be acted on. The menu keys are
 * argued. If there aren't any menu keys passed into this Dialog, an error is
 * logged and a menu key for no list gets displayed.
 */
public class ListMenuDialog extends AbstractListDialog<Void> {
    /** The logger for this type */
    private static final Logger         LOG = LogManager.getLogger(ListMenuDialog.class);

    private static final long serialVersionUID = 0L;

    private final MenuKey.Factory       _menuKeyFactory;
    /**
     * The same response object is updated by both the OK path and the dismiss path.
     */
    private DialogResponse              _dialogResponse         = new DialogResponse();
    private final JList<MenuKey>        _list;
    private final MenuHelper            _menuHelper;

    /**
     * Creates a new list menu dialog.
     * 
     * @param argData The list of data to show in this list
     * @param argXenvConfig The configuration object
     * @param argDialogCfgMgr The dialog configuration manager
     * @param argFontConfigHelper The font config helper
     * @param argMenuHelper The menu helper
     * @param argMenuKeyFactory Menu key factory
     * @param argXqueue The event queue
     */
    public ListMenuDialog(Collection<MenuKey> argData,
                          XenvConfig argXenvConfig,
                          DialogCfgMgr argDialogCfgMgr,
                          FontConfigHelper argFontConfigHelper,
                          MenuHelper argMenuHelper,
                          MenuKey.Factory argMenuKeyFactory,
                          XenvEventQueue argXqueue) {
        super("_SelectionDialogMessage", argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argMenuKeyFactory, argXqueue);
        _menuKeyFactory = argMenuKeyFactory;
        _menuHelper = argMenuHelper;
        // The smoke screen goes on at construction. actionPerformedOk and dismiss each turn it off
        // before hiding the dialog.
        XenvFrame.smokeScreen(true, this);
        _list = makeJList(argData);
    }

    @Override
    protected void actionPerformedOk(ActionEvent argEvent) {
        XenvFrame.smokeScreen(false, this);
        setVisible(false);
        handleAcknowledgeKey();
    }

    @Override
    protected void dismiss() {
        XenvFrame.smokeScreen(false, this);
        setVisible(false);
        // "CANCEL" marks a dismissal. The acknowledge path sets the action type back to null.
        _dialogResponse.setMenuKeyActionType("CANCEL");
    }

    @Override
    protected DialogResponse getDialogResponse() {
        return _dialogResponse;
    }

    @Override
    protected JList<?> getJlist() {
        return _list;
    }

    @Override
    protected Supplier<String> getLogMessageForShow() {
        return () -> "Showing LIST MENU dialog";
    }

    @Override
    protected void handleAcknowledgeKey(int argSelectedMenuOption) {
        // argSelectedMenuOption must be a valid model index; an out-of-range index throws.
        final XenvMenuKeyEvent val = XenvMenuKeyEvent.make(_list.getModel().getElementAt(argSelectedMenuOption));
        _menuHelper.processKeyFunction(val.getActionCommand(), val, true);
        // null means the key was acted on rather than cancelled.
        _dialogResponse.setMenuKeyActionType(null);
    }

    // Creates and formats the JList
    private JList<MenuKey> makeJList(Collection<MenuKey> argData) {
        final MenuKey[] data;
        // An empty collection gets a single placeholder key, so the list is never empty. A null
        // collection throws.
        if (argData.isEmpty()) {
            LOG.error("No list to display!!!");
            data = new MenuKey[] { _menuKeyFactory.forLabel(new Translatable("_noList")) };
        }
        else {
            // The keys are copied into an array, so later changes to argData do not show in the
            // list.
            data = argData.toArray(new MenuKey[argData.size()]);
        }
        final JList<MenuKey> list = new JList<>(data);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
        // The MENU_KEY type matches the MenuKey elements, which the renderer casts.
        list.setCellRenderer(new HighlightListCellRenderer(ListRendererType.MENU_KEY_LIST_ITEM, _fontConfigHelper));
        return list;
    }
}
