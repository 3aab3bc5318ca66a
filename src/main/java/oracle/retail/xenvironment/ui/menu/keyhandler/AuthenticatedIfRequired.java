package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.security.AuditLogDetails;
import oracle.retail.xenvironment.ui.i18n.Translatable;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * The Class AuthenticatedIfRequired.
 */
public class AuthenticatedIfRequired implements IKeyHandlerValidity {

    @Inject
    private MenuHelper _menuHelper;

    /**
     * Defaults to true, so the key label's key goes with the prompt unless this is turned off.
     */
    private boolean _includePromptKey = true;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandlerValidity#check(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public boolean check(XenvMenuKeyEvent argKey) {
        // Keys that do not ask for a password pass without any prompt.
        if (!argKey.isPromptPassword()) {
            return true;
        }
        // The check passes only when the username/password prompt returns true. The message key
        // may be empty; see getMessageKey.
        return _menuHelper.promptEntryUsernamePasswordMessage(getMessageKey(argKey), AuditLogDetails.make(argKey));
    }

    /**
     * Sets the include prompt key.
     *
     * @param argIncludePromptKey the new include prompt key
     */
    public void setIncludePromptKey(boolean argIncludePromptKey) {
        _includePromptKey = argIncludePromptKey;
    }

    /**
     * Get the Key String to be used by Security Service
     *
     * @param argKey the key event
     * @return the key label's key, or an empty string
     */
    private String getMessageKey(XenvMenuKeyEvent argKey) {
        // An empty string is sent both when the label is switched off and when the key has no
        // label.
        if (!_includePromptKey) {
            return "";
        }
        Translatable keyLabel = argKey.getKeyLabel();
        return keyLabel == null ? "" : keyLabel.getKey();
    }
}
