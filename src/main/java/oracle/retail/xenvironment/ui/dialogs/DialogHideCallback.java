package oracle.retail.xenvironment.ui.dialogs;

/**
 * Set on a dialog by its hide timer, so that user activity in the dialog can postpone the hiding.
 */
public interface DialogHideCallback {

    /**
     * Starts the time until the dialog hides itself again from the beginning.
     */
    void restartTimer();
}
