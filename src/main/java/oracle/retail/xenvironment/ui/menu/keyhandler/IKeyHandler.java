package oracle.retail.xenvironment.ui.menu.keyhandler;

import java.util.List;

import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * The Interface IKeyHandler.
 */
@FunctionalInterface
public interface IKeyHandler {

    /**
     * @return the validity checks, or null if there are none
     */
    default List<IKeyHandlerValidity> getValidityChecks() {
        // Handlers with no checks inherit null rather than an empty list, so callers must test for
        // null.
        return null;
    }

    /**
     * Handle valid event.
     *
     * @param argEvent the event
     */
    void handleValid(XenvMenuKeyEvent argEvent);
}
