// Stand-in for the maker's interface of this name, which cannot be had: a request to upload one file.
package dtv.servicex.impl.upload;

import dtv.service.req.IServiceRequest;

import java.io.File;

/** Upload of one file. */
public interface IFileUploadServiceRequest extends IServiceRequest {
  File getFile();
}
