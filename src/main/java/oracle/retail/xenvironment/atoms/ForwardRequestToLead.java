package oracle.retail.xenvironment.atoms;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.ipc.XenvironmentRpcCaller;

/**
 * Action to forward a specified request to the lead store. The action is required parameter, any other parameter is
 * included as is in the map parameters to send.
 * 
 */
public class ForwardRequestToLead
    extends Atom
{
    public static final String ACTION_TO_FORWARD = "action";

    public static final String SYNC = "synchronous";

    @Inject
    private XenvironmentRpcCaller _rpcCaller;

    @Override
    protected ActionResult runAtomImpl()
        throws IOException
    {
        // Every config entry except "class" and "methodName" is sent. The "action" and
        // "synchronous" entries stay in the map.
        Map<String, String> mapToSend = config().asMap();
        mapToSend.remove("class"); // Removing them from config since these are parameters of the atom
        mapToSend.remove("methodName");

        return sendRequest(getActionToForward(), mapToSend);
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(ACTION_TO_FORWARD);
    }

    /**
     * Package-visible so any action and parameter map can be forwarded. Success only means the
     * request was sent.
     */
    ActionResult sendRequest(String argAction, Map<String, String> argMap)
        throws IOException
    {
        _rpcCaller.sendRpcRequestToLead(argAction, argMap, isSynchronous());
        return ActionResult.success("Forwarded " + argAction + " to lead.");
    }

    private String getActionToForward()
    {
        return config().get(ACTION_TO_FORWARD);
    }

    private boolean isSynchronous()
    {
        return config().bool(SYNC);
    }
}
