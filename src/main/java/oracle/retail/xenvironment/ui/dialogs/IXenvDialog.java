package oracle.retail.xenvironment.ui.dialogs;

/**
 * XenvDialog interface
 * 
 * @param <T> This represents the response data type for this Dialog
 */
public interface IXenvDialog<T> {
    /**
     * Shows the Dialog
     * 
     * @param argModal If true show the option dialog as a modal to the
     *            application, otherwise as an independent dialog.
     * @return T This is the {@link DialogResponse} containing the users
     *         selection
     */
    T showMe(boolean argModal);
}
