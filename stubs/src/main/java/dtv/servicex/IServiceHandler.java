// Stand-in for the maker's interface of this name, which cannot be had: carries out one type of service call.
package dtv.servicex;

import dtv.service.req.IServiceRequest;
import dtv.service.req.IServiceResponse;

/** Handles the requests of a service type; failures are unchecked {@code dtv.service.ServiceException}s. */
public interface IServiceHandler<REQ extends IServiceRequest, RESP extends IServiceResponse> {
  RESP handleService(REQ argRequest, ServiceType<REQ, RESP> argServiceType);
}
