/*
 * Triggers an out-of-band registration broadcast through the injected sender and reports success;
 * an exception from the sender becomes an error result in runAtom.
 */
package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.registration.RegistrationSender;

public class BroadcastRegistrationData extends Atom {

  @Inject
  private RegistrationSender _registrationSender;

  @Override
  protected ActionResult runAtomImpl() throws Exception {
    _registrationSender.doOutOfBandBroadcast();
    return ActionResult.success("Out of Band Broadcast done.");
  }

  @Override
  protected void validateConfigs() {
  }
}
