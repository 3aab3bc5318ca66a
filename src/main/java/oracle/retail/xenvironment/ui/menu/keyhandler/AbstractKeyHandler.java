package oracle.retail.xenvironment.ui.menu.keyhandler;

import java.util.List;

/**
 * The Class AbstractKeyHandler.
 */
public abstract class AbstractKeyHandler implements IKeyHandler {

    /** The Validity checks. */
    private List<IKeyHandlerValidity> _validityChecks;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#getValidityChecks()
     */
    @Override
    public List<IKeyHandlerValidity> getValidityChecks() {
        // Returns the list as stored, not a copy. It stays null until setValidityChecks runs,
        // which matches the interface default of no checks.
        return _validityChecks;
    }

    /**
     * Sets the validity checks.
     *
     * @param argValidityChecks the new validity checks
     */
    public void setValidityChecks(List<IKeyHandlerValidity> argValidityChecks) {
        _validityChecks = argValidityChecks;
    }
}
