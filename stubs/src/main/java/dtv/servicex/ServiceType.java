// Stand-in for the maker's class of this name, which cannot be had: names a service and its request/response types.
package dtv.servicex;

import dtv.service.req.IServiceRequest;
import dtv.service.req.IServiceResponse;

/** A service type, identified by its name (the key of its handler in the {@link IServiceHandlerFactory}). */
public class ServiceType<REQ extends IServiceRequest, RESP extends IServiceResponse> {
  private final String _name;

  public ServiceType(String argName) {
    _name = argName;
  }

  public String getName() {
    return _name;
  }

  @Override
  public boolean equals(Object argOther) {
    return argOther instanceof ServiceType && _name.equals(((ServiceType<?, ?>) argOther)._name);
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public String toString() {
    return "ServiceType[" + _name + "]";
  }
}
