/*
 * Response contract exposing the hashes of a completed download.
 */
package oracle.retail.xenvironment.xcenter.updates;

import dtv.service.req.IServiceResponse;
import dtv.util.net.download.SetOfHashes;

public interface IDownloadServiceResponse extends IServiceResponse {

    SetOfHashes getHashes();

}
