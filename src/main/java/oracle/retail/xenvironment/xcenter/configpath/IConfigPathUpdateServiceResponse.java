/*
 * A config path update response exposes its result as Properties.
 */
package oracle.retail.xenvironment.xcenter.configpath;

import dtv.service.req.IServiceResponse;

import java.util.Properties;

public interface IConfigPathUpdateServiceResponse extends IServiceResponse {

    Properties getProperties();

}
