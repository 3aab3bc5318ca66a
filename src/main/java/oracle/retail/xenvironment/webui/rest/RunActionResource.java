package oracle.retail.xenvironment.webui.rest;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;

/**
 * Allows web client to request actions by name.
 */
@Path("/run")
public class RunActionResource {

    protected static final String URI = "/run";

    @Inject
    private ActionFactory _actionFactory;


    /**
     * Lists, as JSON, the actions offered to the current user.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getActionList() {
        return Response.ok(_actionFactory.getActionsForUser()).build();
    }

    /**
     * Request an action (by name) to be run by the Xenvironment Engine.
     *
     * @param argActionName The name of the action to be run.
     * @param argSynchronous must be <code>true</code> for synchronous operation.
     * @return An appropriate http response with the result of the action.
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response requestAction(@FormParam("name") final String argActionName,
                                  @FormParam("synchronous") final boolean argSynchronous) {
        ActionResult ret;
        // A synchronous request returns the action's own result. Otherwise the action is only
        // routed, and a fixed success result is returned whatever its outcome.
        if (argSynchronous) {
            ret = _actionFactory.executeRemoteUserAction(argActionName);
        }
        else {
            _actionFactory.routeRemoteUserAction(argActionName);
            ret = ActionResult.success("Routed action.");
        }
        // Both paths answer 202 Accepted, whatever state the result holds.
        return Response.accepted(ret).build();
    }

}
