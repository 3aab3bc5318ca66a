/*
 * For GET /userData, returns the caller's user id from the request's security principal and the
 * language of the configured locale, wrapped in WebUiUserData.
 */
package oracle.retail.xenvironment.webui.rest;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.webui.WebUiUserData;

import org.springframework.stereotype.Component;

/**
 * Dispenses user-specific data.
 */
@Path("/userData")
@Component
public class UserDataResource {

    @Inject
    private XenvConfig _xenvConfig;

    @Context
    private SecurityContext _securityContext;

    protected static final String URL = "/userData";


    /**
     * Serves a small amount of data about the current user.
     *
     * @return http response that includes a UserData object
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getUserData() {
        // The language comes from the installation's configured locale, not from the request, so
        // every user gets the same value.
        String prefLang = _xenvConfig.getLocale().getLanguage();
        String userid = _securityContext.getUserPrincipal().getName();
        WebUiUserData ud = new WebUiUserData(userid, prefLang);
        return Response.ok(ud).build();
    }
}
