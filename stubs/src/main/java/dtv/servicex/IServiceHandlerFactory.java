// Stand-in for the maker's interface of this name, which cannot be had: finds the handler of a service type.
package dtv.servicex;

import dtv.service.req.IServiceRequest;
import dtv.service.req.IServiceResponse;

/** Gives the handler registered for a service type. */
public interface IServiceHandlerFactory {
  <REQ extends IServiceRequest, RESP extends IServiceResponse> IServiceHandler<REQ, RESP> getServiceHandler(
      ServiceType<REQ, RESP> argServiceType);
}
