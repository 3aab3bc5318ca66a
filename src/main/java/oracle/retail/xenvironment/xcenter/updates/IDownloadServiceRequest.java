/*
 * Request contract for one download: where to fetch from, where to write, and how many attempts
 * with what pause between them.
 */
package oracle.retail.xenvironment.xcenter.updates;

import dtv.service.req.IServiceRequest;

import java.io.File;

public interface IDownloadServiceRequest extends IServiceRequest {

    File getDestinationFile();

    int getIntervalBetweenRetriesInMillis();

    int getNumberOfRetries();

    String getRelativeUrl();
}
