/*
 * Serves registration data over REST. GET returns the injected manager's local register data as
 * JSON. POST replaces the manager's data with the posted map and can overwrite the lead register's
 * IP with the caller's address. It then pushes the result to the UI. All state lives in the
 * manager.
 */
package oracle.retail.xenvironment.ipc.rest;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.RegistrationService;
import oracle.retail.xenvironment.registration.SystemInformation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * A JAX-RS resource for receiving Registration data.
 * 
 */
@Path(RegistrationDataResource.URI)
@Component
public class RegistrationDataResource {

	/**
	 * URI for this JAX-RS resource
	 */
	public static final String URI = "/registrationData";

	private static final Logger LOG = LogManager
			.getLogger(RegistrationService.class);

	@Inject
	private RegistrationDataManager _registrationDataManager;

	@Inject
	private XenvConfig _xenvConfig;

	@Context
	private HttpServletRequest _request;

	/**
	 * Returns registration data
	 * 
	 * @return the response.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getRegistrationData() {
		return Response.ok(_registrationDataManager.getLocalRegisterData())
				.build();
	}

	/**
	 * Sets the registration data.
	 * 
	 * @param argRequestBody
	 *            the registration data.
	 * @return the response.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response setRegistrationData(
			Map<Long, SystemInformation> argRequestBody) {
		try {
			_registrationDataManager.setAllData(argRequestBody);

			// This runs after setAllData, so it changes the lead entry that was just stored rather
			// than any earlier one.
			if (_xenvConfig.registrationOverrideRemoteIp()) {
				LOG.debug("Lead register IP address: "
						+ _request.getRemoteAddr());
				_registrationDataManager.getLeadRegisterSystemInformation()
						.setIp(_request.getRemoteAddr());
			}

			// A UI push failure is only logged, and the caller still gets 200 because the data is
			// already stored.
			try {
				_registrationDataManager.sendToUi();
			} catch (Exception ex) {
				LOG.warn("Could not update UI.", ex);
			}

			return Response.ok().build();
		} catch (IOException ex) {
			// An IOException escaping the steps above returns a 500 with no body.
			LOG.catching(ex);
			return Response.serverError().build();
		}
	}
}
