package oracle.retail.xenvironment.ui.menu.keyhandler;

import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * The Interface IKeyHandlerValidity.
 */
public interface IKeyHandlerValidity {

    /**
     * Check.
     *
     * @param argKey the key event
     * @return true, if successful
     */
    boolean check(XenvMenuKeyEvent argKey);
}
