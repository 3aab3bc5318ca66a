package oracle.retail.xenvironment.ui.dialogs;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.security.LockUserHelper;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.plugin.PluginListMessageDialog;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;
import oracle.retail.xenvironment.ui.tasklist.TaskProcessData;

/**
 * Makes the dialogs of the desktop program, a new one for each call, with the collaborators they
 * need. Dialogs are owned by the main window, so they may only be made once it exists.
 */
public final class DialogFactory {

    /** Message shown above the task list. */
    private static final String TASK_LIST_MESSAGE_KEY = "_taskListMessage";

    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private DialogCfgMgr _dialogCfgMgr;
    @Inject
    private FontConfigHelper _fontConfigHelper;
    @Inject
    private MenuKey.Factory _menuKeyFactory;
    @Inject
    private XenvEventQueue _xenvEventQueue;
    /** A provider, since the menu helper needs this factory too. */
    @Inject
    private Provider<MenuHelper> _menuHelper;
    @Inject
    private IPCClientMessageHelper _ipcClientMessageHelper;
    @Inject
    private LockUserHelper _lockUserHelper;
    @Inject
    private PluginServiceManager _pluginServiceManager;

    /**
     * Made by Spring.
     */
    private DialogFactory() {
        // no-op
    }

    public AcknowledgeMessageDialog makeAcknowledgeMessageDialog(String argMessageKey) {
        return new AcknowledgeMessageDialog(argMessageKey, _xenvConfig, _dialogCfgMgr, _fontConfigHelper, _menuKeyFactory,
                _xenvEventQueue);
    }

    /**
     * @return a yes/no dialog whose response has the action type <code>NO</code> when declined
     */
    public IXenvDialog<DialogResponse> makeConfirmationMessageDialog(String argMessageKey) {
        return new ConfirmationMessageDialog(argMessageKey, _xenvConfig, _dialogCfgMgr, _fontConfigHelper, _menuKeyFactory,
                _xenvEventQueue);
    }

    /**
     * @return a text-entry dialog whose response carries the text, or the action type
     *         <code>CANCEL</code>
     */
    public IXenvDialog<DialogResponse> makeEntryMessageDialog(String argMessageKey) {
        return new EntryMessageDialog(argMessageKey, _xenvConfig, _dialogCfgMgr, _fontConfigHelper, _menuKeyFactory,
                _xenvEventQueue);
    }

    public ListMenuDialog makeListMenuDialog(Collection<MenuKey> argKeys) {
        return new ListMenuDialog(argKeys, _xenvConfig, _dialogCfgMgr, _fontConfigHelper, _menuHelper.get(), _menuKeyFactory,
                _xenvEventQueue);
    }

    public IXenvLoginDialog makeLoginDialog(String argMessageKey) {
        return new LoginDialog(argMessageKey, _xenvConfig, _dialogCfgMgr, _fontConfigHelper, _ipcClientMessageHelper,
                _lockUserHelper, _menuKeyFactory, _xenvEventQueue);
    }

    public PluginListMessageDialog makePluginListMessageDialog() {
        return new PluginListMessageDialog(_pluginServiceManager, _xenvConfig, _dialogCfgMgr, _fontConfigHelper,
                _menuKeyFactory, _xenvEventQueue);
    }

    public TaskListDialog makeTaskListDialog(List<TaskProcessData> argTasks) {
        return new TaskListDialog(argTasks, TASK_LIST_MESSAGE_KEY, _xenvConfig, _dialogCfgMgr, _fontConfigHelper,
                _menuKeyFactory, _xenvEventQueue);
    }

    public VersionMessageDialog makeVersionMessageDialog() {
        return new VersionMessageDialog(_xenvConfig, _dialogCfgMgr, _fontConfigHelper, _menuKeyFactory,
                _pluginServiceManager, _xenvEventQueue);
    }
}
