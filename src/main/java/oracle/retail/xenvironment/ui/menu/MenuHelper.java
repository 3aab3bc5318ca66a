package oracle.retail.xenvironment.ui.menu;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.security.AuditLogDetails;
import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.context.ContextCfgImpl;
import oracle.retail.xenvironment.ui.context.ContextConfigHelper;
import oracle.retail.xenvironment.ui.dialogs.DialogFactory;
import oracle.retail.xenvironment.ui.dialogs.DialogResponse;
import oracle.retail.xenvironment.ui.dialogs.IXenvLoginDialog;
import oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler;
import oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandlerValidity;
import oracle.retail.xenvironment.ui.menu.keyhandler.KeyHandlerFactory;
import oracle.retail.xenvironment.ui.menu.keyhandler.KeyHandlerUndefinedException;
import oracle.retail.xenvironment.ui.plugin.IPlugin;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for menu related functions
 */
public final class MenuHelper {

    // constants
    private static final String MAIN_CONTEXT = "MAIN_CONTEXT";

    // logger
    private static final Logger LOG = LogManager.getLogger(MenuHelper.class);

    /**
     * These message keys are shown in the acknowledge dialog after a login attempt is rejected.
     */
    private static final String PASSWORD_EXPIRED_MESSAGE_KEY = "_systemPasswordExpired";
    private static final String PASSWORD_INVALID_MESSAGE_KEY = "_xstoreUserPasswordInvalid";

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private DialogFactory _dialogFactory;

    @Inject
    private MenuConfigHelper _menuConfigHelper;

    @Inject
    private ContextConfigHelper _contextConfigHelper;

    @Inject
    private DisplayManager _displayManager;

    @Inject
    private KeyHandlerFactory _keyHandlerFactory;

    @Inject
    private MenuPanel _menuPanel;

    @Inject
    private MenuKey.Factory _menuKeyFactory;

    /**
     * Not built directly; the fields are filled by injection.
     */
    private MenuHelper() {
        // private constructor
    }

    /**
     * Pop up dialog box for apps menu
     */
    public void popUpMenuDialog(final XenvMenuKeyEvent argKey) {
        Map<String, List<String>> mymap = _menuConfigHelper.getMenuCfgImpl().getPopupMenuDef();
        LOG.debug(mymap);
        List<String> popupMenuKeyList = (mymap == null ? Collections.emptyList() : mymap.getOrDefault(argKey.getProgramToRun(), Collections.emptyList()));
        // Names with no menu key definition are dropped before valueOf. Keys that do not apply to
        // the current role are dropped after it. The configured order is kept.
        Collection<MenuKey> sortedList = popupMenuKeyList.stream()
                .filter(name -> _menuConfigHelper.getMenuCfgImpl().isMenuKeyValid(name))
                .map(popKeyName -> _menuKeyFactory.valueOf(popKeyName))
                .filter(newMenuKey -> newMenuKey.isApplicableForCurrentRole()).collect(Collectors.toList());
        // pops up the dialog box
        _dialogFactory.makeListMenuDialog(sortedList).showMe(true);
    }

    /**
     * This is called when a key is pressed, to look up the associated {@link IKeyHandler}(s) and pass the key event to each of them.
     *
     * @param argActionCommand The action command used to look up the key handlers.
     * @param argMenuKey The key event passed to each handler.
     * @param argVerifyMenuPanel Whether to skip processing while the menu panel is not enabled.
     */
    public final void processKeyFunction(final String argActionCommand, final XenvMenuKeyEvent argMenuKey, final boolean argVerifyMenuPanel) {
        // don't process anything if we are not in a selectable mode unless this is called before the menu panel is set up
        if (argVerifyMenuPanel && !_menuPanel.isMenuEnabled()) {
            // Callers pass false when the menu panel may not be set up yet, so the key is handled
            // anyway.
            return;
        }
        try {
            List<IKeyHandler> list = _keyHandlerFactory.getKeyHandlers(argActionCommand);
            if (list != null) {
                for (IKeyHandler handler : list) {
                    // Reset the main context out of run-once mode and remove the run-once marker if configured
                    ContextCfgImpl ctxImpl = _contextConfigHelper.getContextCfgImpl(MAIN_CONTEXT);
                    if (ctxImpl.isRunOnceEnabled()) {
                        ctxImpl.setMenu(MAIN_CONTEXT);
                        ctxImpl.setRunOnceEnabled(false);
                        if (_xenvConfig.isDeleteRunonceMarkerEnabled()) {
                            File marker = _xenvConfig.getRunOnceMarker();
                            // A marker that cannot be deleted is only logged. The key is still
                            // handled.
                            if (marker.exists() && !marker.delete()) {
                                LOG.warn("Failed to delete " + marker);
                            }
                        }
                    }
                    LOG.trace("passing {} to {}", argMenuKey, handler);
                    // Each handler has its own try block, so an exception or Error in one is
                    // logged and the remaining handlers still run.
                    try {
                        boolean valid = true;
                        List<IKeyHandlerValidity> validityChecks = handler.getValidityChecks();
                        if (validityChecks != null) {
                            // The first failing check skips this handler. A null list of checks
                            // counts as valid.
                            for (IKeyHandlerValidity function : validityChecks) {
                                if (!function.check(argMenuKey)) {
                                    valid = false;
                                    break;
                                }
                            }
                        }
                        if (valid) {
                            handler.handleValid(argMenuKey);
                        }
                    }
                    catch (RuntimeException | Error e) {
                        LOG.error("CAUGHT EXCEPTION passing " + argMenuKey + " to " + handler + " for action command " + argActionCommand, e);
                    }
                }
            }
        }
        catch (KeyHandlerUndefinedException e) {
            // An action command with no handlers is ignored and logged only at debug level.
            LOG.catching(Level.DEBUG, e);
        }
    }

    /**
     * Pop up an acknowledge dialog box.
     *
     * @param argMessageKey
     */
    public void promptAcknowledgeMessage(final String argMessageKey) {
        _dialogFactory.makeAcknowledgeMessageDialog(argMessageKey).showMe(true);
    }

    /**
     * pop up confirm option dialog box
     *
     * @param argMessageKey
     * @return
     */
    public boolean promptConfirmationMessage(final String argMessageKey) {
        DialogResponse dialogResponse = _dialogFactory.makeConfirmationMessageDialog(argMessageKey).showMe(true);
        String answer = dialogResponse.getMenuKeyActionType();
        // Only an exact "NO" declines. Any other answer, including null, counts as confirmed.
        return !"NO".equals(answer);
    }

    /**
     * Pop up entry dialog box
     *
     * @param argMessageKey
     * @return
     */
    public DialogResponse promptEntryMessage(final String argMessageKey) {
        return _dialogFactory.makeEntryMessageDialog(argMessageKey).showMe(true);
    }

    /**
     * Prompt for user name and password
     *
     * @param argPromptMessageKey
     * @param argAuditLogDetails
     * @return
     */
    public boolean promptEntryUsernamePasswordMessage(final String argPromptMessageKey, final AuditLogDetails argAuditLogDetails) {
        int retryCount = 0;
        IXenvLoginDialog loginDialog = _dialogFactory.makeLoginDialog(argPromptMessageKey);
        loginDialog.setAuditLogDetails(argAuditLogDetails);
        // With a limit of L, the user gets L password tries and is locked out after the last one.
        // For example, L = 3 allows tries 1 and 2 to continue and locks on try 3. A limit of 0
        // still allows one try. A negative limit returns false without showing the dialog.
        int loginAttemptLimit = _xenvConfig.getLoginLockoutRetries();
        int failureDelay = _xenvConfig.getLoginFailureDelayMillis();
        while (retryCount <= loginAttemptLimit) {
            retryCount++;
            // The same dialog and audit details are reused for every attempt.
            DialogResponse dialogResponse = loginDialog.showMe(true);
            String menuKeyActionType = dialogResponse.getMenuKeyActionType();
            boolean isFailed = false;
            // A switch on a String throws NullPointerException on null, so the dialog must always
            // return an action type.
            switch (menuKeyActionType) {
                case MenuKeyActionEnum.PASSWORD_CONFIRMED :
                    LOG.info("UI:Security.credential - Access Granted: TRUE");
                    return true;

                case MenuKeyActionEnum.PASSWORD_EXPIRED :
                    LOG.info("UI:Security.credential - Access Granted: FALSE");
                    promptAcknowledgeMessage(MenuHelper.PASSWORD_EXPIRED_MESSAGE_KEY);
                    return false;

                case MenuKeyActionEnum.PASSWORD_INSUFFICIENT_ACCESS :
                    LOG.info("UI:Security.credential - Access Granted: FALSE");
                    promptAcknowledgeMessage("_xstoreUserPasswordInsufficientRights");
                    return false;

                case MenuKeyActionEnum.PASSWORD_FAILED :
                    isFailed = true;
                    break;
                // These outcomes show the invalid message after the delay, then return false
                // without locking the user.
                case MenuKeyActionEnum.PASSWORD_FILE_CORRUPTED :
                    // fall through intended here
                case MenuKeyActionEnum.PASSWORD_LOCKED_OUT :
                    /*
                     * no further password attempts are allowed after the invalid-password message
                     */
                    break;
                case MenuKeyActionEnum.DIALOG_CANCEL :
                    LOG.info("UI:Security.credential - Access Granted: USER CANCELLED");
                    return false;
                case MenuKeyActionEnum.PASSWORD_CANCELED :
                default :
                    return false;
            }
            LOG.info("UI:Security.credential - Access Granted: FALSE");
            // the delay grows with each attempt
            sleep(retryCount * failureDelay);
            // allow another password attempt if the limit wasn't exceeded
            promptAcknowledgeMessage(MenuHelper.PASSWORD_INVALID_MESSAGE_KEY);
            if (isFailed && retryCount < loginAttemptLimit) {
                continue;
            }
            if (isFailed) {
                // lock the user out once the retry limit is reached
                loginDialog.getXstoreUserValidator().lockUser();
            }
            return false;
        }
        return false;
    }

    /**
     * @return the plugin command selected by the user
     */
    public IPlugin promptPluginList() {
        return _dialogFactory.makePluginListMessageDialog().showMe(true).getResponseObject();
    }

    /**
     * Prompt display current XenvEnvironmentTool software version
     */
    public void promptVersionMessage() {
        _dialogFactory.makeVersionMessageDialog().showMe(true);
    }

    /**
     * Show system Info screen.
     * <p>
     * From the main context, the user is asked for credentials and the screen is shown if they are accepted; <code>true</code> is returned either way. If you
     * are already on the screen, the main context is shown again and <code>true</code> is returned. Otherwise, this method returns <code>false</code>.
     */
    public boolean showSystemInfoScreen() {
        // The current display context must not be null. From the main context this returns true
        // even when login fails.
        if (_displayManager.getCurrentDisplayContext().equals(MAIN_CONTEXT)) {
            AuditLogDetails logDetails = AuditLogDetails.forSystemInfo();
            if (promptEntryUsernamePasswordMessage("_SupportMenuItemSysInfo", logDetails)) {
                // The wait cursor is restored in finally, even if the context change throws.
                XenvFrame.setCursorWait();
                try {
                    XenvFrame.showPleaseWait(_xenvConfig.getPleaseWaitTimerSystemInfo());
                    _displayManager.requestChangeDisplayContext("MAIN_SYSTEM_INFO_CONTEXT");
                }
                finally {
                    XenvFrame.setCursorNormal();
                }
            }
            return true;
        }
        else if ("MAIN_SYSTEM_INFO_CONTEXT".equals(_displayManager.getCurrentDisplayContext())) {
            _displayManager.requestChangeDisplayContext(MAIN_CONTEXT);
            return true;
        }
        return false;
    }

    private void sleep(int argMillis) {
        try {
            // An interrupt only cuts the delay short; the method then returns normally.
            Thread.sleep(argMillis);
        }
        catch (InterruptedException e) {
            // ignore
        }
    }

}
