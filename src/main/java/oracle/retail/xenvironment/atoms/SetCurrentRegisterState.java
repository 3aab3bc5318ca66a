/*
 * Sets the register state from register_state, which must name a RegisterState constant, and
 * spreads it to the other parts. It updates the shared SystemState, sets the local registration's
 * open flag, re-sends the registration and tells the UI the workstation status.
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
 * Sets the current register state to the configured value.
 */
public class SetCurrentRegisterState extends Atom {

    /** Name of the configuration value for the element name specifying whether register is open or not. */
    protected static final String REGISTER_STATE = "register_state";

    @Inject
    private SystemState _systemState;

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private RegistrationSender _registrationSender;

    @Inject
    private UIMessenger _uiMessenger;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        setRegisterState(getRegisterState());
        // The message reads the state back from SystemState, not from the configured text.
        return ActionResult.success("Updated register state to: " + _systemState.getCurrentRegisterState());
    }

    /**
     * The open flag is derived from the argument and set before sendRegistration, so the
     * registration sent already carries it. Any state other than REGISTER_OPEN marks the register
     * as not open.
     */
    private void setRegisterState(SystemState.RegisterState argRegisterState) {
        _systemState.setCurrentRegisterState(argRegisterState);
        _registrationDataManager.setLocalRegisterOpen(argRegisterState == SystemState.RegisterState.REGISTER_OPEN);
        _registrationSender.sendRegistration();
        _uiMessenger.sendWorkstationStatus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(REGISTER_STATE);
    }

    private SystemState.RegisterState getRegisterState() {
        // Enum valueOf is case-sensitive and throws IllegalArgumentException on an unknown name:
        // "REGISTER_OPEN" works, "register_open" fails before any state changes.
        return SystemState.RegisterState.valueOf(config().get(REGISTER_STATE));
    }
}
