/*
 * Response contract carrying the updates manifest as raw bytes.
 */
package oracle.retail.xenvironment.xcenter.updates;

import dtv.service.req.IServiceResponse;

public interface IUpdatesServiceResponse extends IServiceResponse {

    byte[] getManifest();

}
