// Stand-in for the maker's class of this name, which cannot be had: a response that carries nothing more.
package dtv.servicex.impl.req;

import dtv.service.req.IServiceResponse;

/** An empty response: the call succeeded. */
public class ServiceResponse implements IServiceResponse {
}
