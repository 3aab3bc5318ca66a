/*
 * Reports under GET /roles which of the known roles the caller holds, as a JSON object with a list
 * of name and display-name pairs. XenvAdmin is included only when the security context grants it
 * to the caller. XenvAppControl is added whenever the process is not running inside a container,
 * whatever the caller's roles.
 */
package oracle.retail.xenvironment.webui.rest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import oracle.retail.xenvironment.util.XenvContainerUtils;

/**
 * Provides an endpoint wherein a web client may inspect its own privileges.
 */
@Path("/roles")
public class UserRoleResource {

    protected static final String URI = "/roles";

    private static final String ROLE_XENV_ADMIN = "XenvAdmin";
    private static final String ROLE_APP_CONTROL = "XenvAppControl";

    private final Collection<String> _possibleRoles;

    @Context
    private SecurityContext _securityContext;

    /**
     * Only XenvAdmin is checked against the security context; XenvAppControl is never in this
     * collection.
     */
    public UserRoleResource() {
        _possibleRoles = new ArrayList<>();
        _possibleRoles.add(ROLE_XENV_ADMIN);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRoles() {
        Roles userRoles = new Roles();
        for (String role : _possibleRoles) {
            if (_securityContext.isUserInRole(role)) {
                userRoles.addRole(new Role(role, role));
            }
        }
        if (!XenvContainerUtils.isRunningInsideContainer()) {
            userRoles.addRole(new Role(ROLE_APP_CONTROL, ROLE_APP_CONTROL));
        }
        return Response.ok(userRoles).build();
    }

    /**
     * Every Role created here has the same string as its name and its display name.
     */
    private static class Role {
        private final String _roleName;
        private final String _displayName;

        Role(final String argRoleName, final String argDisplayName) {
            _roleName = argRoleName;
            _displayName = argDisplayName;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public String getRoleName() {
            return _roleName;
        }
    }

    private static class Roles {
        private final List<Role> _roles;

        Roles() {
            _roles = new ArrayList<>();
        }

        /**
         * Returns a read-only view, so addRole is the only way the list changes.
         */
        public List<Role> getRoles() {
            return Collections.unmodifiableList(_roles);
        }

        void addRole(final Role argRole) {
            _roles.add(argRole);
        }
    }
}
