package oracle.retail.xenvironment.ui.menu.keyhandler;

/**
 * The Interface IKeyHandlerLocator.
 */
public interface IKeyHandlerLocator {

    /**
     * Locate key handler.
     *
     * @param argActionCommand the argument action command
     * @return IKeyHandler
     */
    IKeyHandler locateKeyHandler(String argActionCommand);
}
