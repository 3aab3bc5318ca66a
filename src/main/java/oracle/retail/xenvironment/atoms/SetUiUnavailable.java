/*
 * Marks the UI as unavailable through the injected UIMessenger and reports success; it needs no
 * configuration.
 */
package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.ui.UIMessenger;

/**
 * Sets the UI Availability flag to false.
 *
 */
public class SetUiUnavailable extends Atom {

    @Inject
    private UIMessenger _uiMessenger;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() {
        _uiMessenger.setUiUnavailable();
        // Success is reported whenever setUiUnavailable returns without throwing.
        return ActionResult.success("Set UI as unavailable.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // NOOP
    }
}
