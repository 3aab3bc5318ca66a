/*
 * Atom step that sends service credentials through the web socket utility, but only when the
 * registration data reports an active extension store, and turns each outcome into an action
 * result.
 */
package oracle.retail.xenvironment;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.websocket.XenvWebSocketUtil;

public class UpdateExtensionStoreIdcsInfo extends Atom
{

    @Inject
    private XenvWebSocketUtil _xenvWsUtil;

    @Inject
    private RegistrationDataManager _rdm;

    @Override
    protected void validateConfigs()
    {

    }


    @Override
    protected ActionResult runAtomImpl()
    {
        // With no active extension store, nothing is sent and the step still succeeds.
        if (_rdm.isExtensionStoreActive())
        {
            try
            {
                _xenvWsUtil.sendServiceCredentials();
                return ActionResult.success("Sent update.");
            }
            catch (IOException ex)
            {
                // A send failure becomes a warning result instead of an exception, so the caller
                // always gets a result.
                return ActionResult.warning("Unable to send message.", ex);
            }
        }
        else
        {
            return ActionResult.success("No active extension store.");
        }
    }

}
