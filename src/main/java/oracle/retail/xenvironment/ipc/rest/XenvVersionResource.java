package oracle.retail.xenvironment.ipc.rest;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.version.XenvVersion;
import oracle.retail.xstore.BaseVersion;

import org.springframework.stereotype.Component;

/**
 * A JAX-RS resource for obtaining version information.
 * 
 */
@Path(XenvVersionResource.URI)
@Component
public class XenvVersionResource {

	/**
	 * URI for this JAX-RS resource
	 */
	public static final String URI = "/version";

	@Inject
	private XenvConfig _xenvConfig;

	/**
	 * Obtains the Xenvironment version information.
	 * 
	 * @return a response with a representation of the Xenvironment version.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getXenvironmentVersion() {
		XenvVersion versionInformation = new XenvVersion();
		versionInformation.setVersion(BaseVersion.getBaseVersion());
		versionInformation.setTsVersion(_xenvConfig.getTsVersion());
		return Response.ok(versionInformation).build();
	}
}
