/*
 * List dialog that offers the active plugins from PluginServiceManager, sorted by display name,
 * and returns the chosen one in a ListDialogResponse. The list is built once in the constructor,
 * so plugins activated later do not appear in a dialog that already exists. When the manager has
 * no plugins, a single placeholder plugin keyed _noList is listed instead. Pressing OK hides the
 * dialog, marks the response CONTINUE and acknowledges; handleAcknowledgeKey stores the plugin at
 * the selected row as the response object.
 */
package oracle.retail.xenvironment.ui.plugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.dialogs.AbstractListDialog;
import oracle.retail.xenvironment.ui.dialogs.DialogCfgMgr;
import oracle.retail.xenvironment.ui.dialogs.DialogResponse;
import oracle.retail.xenvironment.ui.dialogs.HighlightListCellRenderer;
import oracle.retail.xenvironment.ui.dialogs.IXenvDialog;
import oracle.retail.xenvironment.ui.dialogs.ListDialogResponse;
import oracle.retail.xenvironment.ui.dialogs.ListRendererType;
import oracle.retail.xenvironment.ui.menu.MenuKey;

import org.apache.logging.log4j.util.Supplier;

public class PluginListMessageDialog
    extends AbstractListDialog<ListDialogResponse<IPlugin>>
    implements IXenvDialog<ListDialogResponse<IPlugin>> {
    private static final long serialVersionUID = 0L;
    /**
     * Placeholder listed when no plugins are active; its id and translation key are both _noList
     * and it has no view.
     */
    private static IPlugin NULL_PLUGIN = new AbstractPlugin() {
        @Override
        public String getPluginId() {
            return getDisplayTranslationKey();
        }

        @Override
        protected String getDisplayTranslationKey() {
            return "_noList";
        }

        @Override
        protected Component getPluginView() {
            return null;
        }
    };

    /**
     * One response object is reused for every showing; showMeImpl returns this same instance, so
     * its fields keep earlier values until overwritten.
     */
    private ListDialogResponse<IPlugin> _dialogResponse = new ListDialogResponse<>();
    private final JList<IPlugin> _list;
    private final PluginServiceManager _pluginServiceManager;

    public PluginListMessageDialog(PluginServiceManager argPluginServiceManager, XenvConfig argXenvConfig,
                                   DialogCfgMgr argDialogCfgMgr, FontConfigHelper argFontConfigHelper,
                                   MenuKey.Factory argMenuKeyFactory, XenvEventQueue argXqueue) {
        super("_pluginMenuTitle", argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argMenuKeyFactory, argXqueue);
        _pluginServiceManager = argPluginServiceManager;
        // Must follow the assignment above, since makeJList reads the plugins through
        // _pluginServiceManager.
        _list = makeJList();
    }

    @Override
    protected void actionPerformedOk(ActionEvent argEvent) {
        // The smoke screen and the dialog are hidden before the response is completed.
        XenvFrame.smokeScreen(false, this);
        setVisible(false);

        _dialogResponse.setMenuKeyActionType("CONTINUE");
        handleAcknowledgeKey();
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
        return () -> "Showing PLUGIN LIST dialog";
    }

    @Override
    protected void handleAcknowledgeKey(int argSelectedMenuOption) {
        // The argument is a row index into the list model; an index outside the list throws.
        _dialogResponse.setResponseObject(_list.getModel().getElementAt(argSelectedMenuOption));
    }

    @Override
    protected ListDialogResponse<IPlugin> showMeImpl(boolean argShow) {
        super.showMeImpl(argShow);
        return _dialogResponse;
    }

    private Collection<IPlugin> getPluginMenuList() {
        Collection<IPlugin> plugins = _pluginServiceManager.getActivePlugins();
        // A null or empty collection falls through to the placeholder, so the list always has at
        // least one row.
        if ((plugins != null) && (!plugins.isEmpty())) {
            List<IPlugin> results = new ArrayList<>(plugins);
            // String.compareTo is case sensitive, so Pinger sorts before marker because upper-case
            // letters come first.
            Collections.sort(results, (p1, p2) -> p1.getDisplayName().compareTo(p2.getDisplayName()));
            return Collections.synchronizedList(results);
        }
        return Collections.singleton(NULL_PLUGIN);
    }

    private JList<IPlugin> makeJList() {
        // The Vector copy separates the list's rows from the manager's collection.
        JList<IPlugin> list = new JList<>(new Vector<>(getPluginMenuList()));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
        list.setCellRenderer(new HighlightListCellRenderer(ListRendererType.STRING_LIST_ITEM, _fontConfigHelper));
        return list;
    }
}
