// Stand-in for the maker's handler factory, which cannot be had: maps service type names to handlers.
package dtv.servicex.impl;

import dtv.service.ServiceException;
import dtv.service.req.IServiceRequest;
import dtv.service.req.IServiceResponse;
import dtv.servicex.IServiceHandler;
import dtv.servicex.IServiceHandlerFactory;
import dtv.servicex.ServiceType;

import java.util.HashMap;
import java.util.Map;

/** Handlers by service type name, e.g. XCENTER_POST_EVENT_LOG, as configured. */
public class ServiceHandlerFactory implements IServiceHandlerFactory {
  private final Map<String, IServiceHandler<?, ?>> _handlers = new HashMap<>();

  public void setHandlers(Map<String, IServiceHandler<?, ?>> argHandlers) {
    _handlers.clear();
    _handlers.putAll(argHandlers);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <REQ extends IServiceRequest, RESP extends IServiceResponse> IServiceHandler<REQ, RESP> getServiceHandler(
      ServiceType<REQ, RESP> argServiceType) {
    IServiceHandler<?, ?> handler = _handlers.get(argServiceType.getName());
    if (handler == null) {
      throw new ServiceException("No handler for " + argServiceType);
    }
    return (IServiceHandler<REQ, RESP>) handler;
  }
}
