package oracle.retail.xenvironment.ui.menu.keyhandler;

/**
 * The Class KeyHandlerUndefinedException.
 */
public class KeyHandlerUndefinedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new key handler undefined exception.
     *
     * @param argName the action name
     */
    public KeyHandlerUndefinedException(String argName) {
        // The message is the unresolved action command passed in by KeyHandlerFactory.
        super(argName);
    }
}
