/*
 * Ends a closing cycle and acts only when the store is STORE_CLOSING. Under a rolling close it
 * reopens store and register; otherwise it closes both. The local registration's open flag then
 * follows the new register state, the registration is re-sent and the UI is notified. Any other
 * store state returns an error and changes nothing.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.RegistrationSender;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.ui.UIMessenger;

/**
 * Sets the Store and Register state at the end of a closing cycle: open again for a rolling close,
 * closed otherwise.
 *
 */
public class SetEndOfCycleSystemState extends AbstractRollingCloseAwareAtom {

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private RegistrationSender _registrationSender;

    @Inject
    private SystemState _systemState;

    @Inject
    private UIMessenger _uiMessenger;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // Only STORE_CLOSING is accepted; a store that is already STORE_OPEN, for example, gets an
        // error naming STORE_OPEN and no state is touched.
        if (_systemState.getCurrentStoreState() == SystemState.StoreState.STORE_CLOSING) {
            if (isRollingClose()) {
                _systemState.setCurrentStoreState(SystemState.StoreState.STORE_OPEN);
                _systemState.setCurrentRegisterState(SystemState.RegisterState.REGISTER_OPEN);
            } else {
                _systemState.setCurrentStoreState(SystemState.StoreState.STORE_CLOSED);
                _systemState.setCurrentRegisterState(SystemState.RegisterState.REGISTER_CLOSED);
            }

            // The flag is read back from SystemState after the set, so it is true only on the
            // rolling-close path. It is set before sendRegistration, in the same order as
            // SetCurrentRegisterState.
            _registrationDataManager
                            .setLocalRegisterOpen(_systemState.getCurrentRegisterState() == SystemState.RegisterState.REGISTER_OPEN);
            _registrationSender.sendRegistration();
            _uiMessenger.sendWorkstationStatus();
            return ActionResult.success("Changed the store state to [" + _systemState.getCurrentStoreState()
                            + "] and the register state to [" + _systemState.getCurrentRegisterState() + "]");
        } else {
            return ActionResult.error("The current store state is " + _systemState.getCurrentStoreState()
                            + " - expected STORE_CLOSING.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // Nothing to validate
    }
}
