/*
 * Answers GET /keepalive with an empty 204 No Content response and does no other work.
 */
package oracle.retail.xenvironment.webui.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/keepalive")
public class KeepAliveResource {

    protected static final String URI = "/keepalive";

    @GET
    public Response resetSessionTimer() {
        return Response.noContent().build();
    }

}
