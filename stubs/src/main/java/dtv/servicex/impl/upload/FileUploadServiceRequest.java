// Stand-in for the maker's class of this name, which cannot be had: a request to upload one file.
package dtv.servicex.impl.upload;

import java.io.File;

/** Upload of one file. */
public class FileUploadServiceRequest implements IFileUploadServiceRequest {
  private final File _file;

  public FileUploadServiceRequest(File argFile) {
    _file = argFile;
  }

  @Override
  public File getFile() {
    return _file;
  }
}
