/*
 * Serves an IPC request by making the injected XenvProperties reload local.properties. The
 * request's contents are never read, so any request to this service has the same effect.
 */
package oracle.retail.xenvironment.ui.config;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.ClientErrorException;

import oracle.retail.xenvironment.config.XenvProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigUpdateService implements IIpcService
{

    /** logger for class */
    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private XenvProperties _xenvironmentProperties;

    @Override
    public Map<String, String> invoke(IpcRequest argRequest) throws ClientErrorException, Exception
    {
        LOG.info("reloading local.properties");
        _xenvironmentProperties.reloadLocalProperties();
        // No values go back to the caller; null is returned instead of a response map.
        return null;
    }
}
