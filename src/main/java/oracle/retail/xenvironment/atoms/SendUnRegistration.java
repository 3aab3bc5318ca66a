/*
 * Unregisters this workstation by stopping the injected registration sender, then reports success;
 * it needs no configuration.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.registration.RegistrationSender;

/**
 * Stops the registration sender to unregister this workstation.
 */
public class SendUnRegistration extends Atom {

    @Inject
    private RegistrationSender _registrationSender;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
         // Success is returned only if stop() returns normally; an exception from it propagates to
         // the caller instead.
         _registrationSender.stop();
        return ActionResult.success("Send Un-Registration called.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // NOOP
    }
}
