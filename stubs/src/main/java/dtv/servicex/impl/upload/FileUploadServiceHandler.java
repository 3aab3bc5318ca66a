// Stand-in for the maker's upload handler, which cannot be had: PUTs a file to the service.
package dtv.servicex.impl.upload;

import dtv.service.req.IServiceResponse;
import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;
import dtv.servicex.impl.req.ServiceResponse;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/** Sends the file as {@code PUT <base>/<file name>} (application/octet-stream); any 2xx is success. */
public class FileUploadServiceHandler extends AbstractJaxRsHandler<IFileUploadServiceRequest, IServiceResponse> {
  @Override
  public IServiceResponse handleService(IFileUploadServiceRequest argRequest,
      ServiceType<IFileUploadServiceRequest, IServiceResponse> argServiceType) {
    Response response = null;
    try {
      try {
        response = getBaseWebTarget().path(argRequest.getFile().getName()).request()
            .put(Entity.entity(argRequest.getFile(), MediaType.APPLICATION_OCTET_STREAM_TYPE));
      } catch (Exception ex) {
        throw translateException(ex);
      }
      checkForExceptions(response);
      return new ServiceResponse();
    } finally {
      if (response != null) {
        response.close();
      }
    }
  }

  @Override
  protected boolean logEntity() {
    return false;
  }
}
