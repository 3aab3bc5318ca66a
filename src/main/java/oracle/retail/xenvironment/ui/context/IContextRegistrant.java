package oracle.retail.xenvironment.ui.context;

/**
 * Handles the context changes
 */
public interface IContextRegistrant {
    /**
     * Changes the current context cfg.
     * 
     * @param contextName name of the new context
     */
    void notifyChangeContext(String contextName);
}
