package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * The Class ConfirmedIfRequired.
 */
public class ConfirmedIfRequired implements IKeyHandlerValidity {

    @Inject
    private MenuHelper _menuHelper;

    private boolean _skipIfAuthRequired = true;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandlerValidity#check(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public boolean check(XenvMenuKeyEvent argKey) {
        // With the default of true, a key that asks for a password passes here without a
        // confirmation prompt.
        if (_skipIfAuthRequired) {
            if (argKey.isPromptPassword()) {
                return true;
            }
        }

        // Keys not flagged for confirmation pass unprompted.
        if (!argKey.isPromptConfirm()) {
            return true;
        }

        // Passes only if the user confirms.
        return _menuHelper.promptConfirmationMessage(argKey.getPromptConfirmMessageKey());
    }

    /**
     * Sets the skip if auth required.
     *
     * @param argSkipIfAuthRequired if authentication is required and no authentication key handled, then confirmation cannot be processd
     */
    public void setSkipIfAuthRequired(boolean argSkipIfAuthRequired) {
        _skipIfAuthRequired = argSkipIfAuthRequired;
    }
}
