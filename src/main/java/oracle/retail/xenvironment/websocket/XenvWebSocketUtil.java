/*
 * Sends one stored service credential to the other end of the websocket as a serialized DTX
 * message. It asks the provider for the latest credentials under the "IDCS" id, falls back to
 * expired ones, and returns quietly if both are null or empty. Each persistable of the first
 * credential is marked INSERT_OR_UPDATE before serialization. The result is sent without waiting,
 * through the messenger singleton, tagged "CLOUD_ENROLL"; the lead client calls this on every
 * connect.
 */
package oracle.retail.xenvironment.websocket;

import dtv.data2.access.DaoUtils;
import dtv.data2.access.IDataAccessObject;
import dtv.data2.access.IPersistable;
import dtv.data2.access.impl.DaoState;
import dtv.data2.access.impl.dtxwebsocket.SerializationUtil;
import dtv.servicex.impl.ServiceCredentialProvider;
import dtv.xst.dao.sec.IServiceCredential;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import oracle.retail.xenvironment.websocket.protocol.DtxMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Various utility methods.
 * 
 *
 */
public class XenvWebSocketUtil {

    private static final Logger LOG = LogManager.getLogger();
    
    @Inject
    private ServiceCredentialProvider _serviceCredentialProvider;

    /**
     * Sends the latest IDCS credentials for the current store down the websocket as a
     * <code>DtxMessage</code>. Falls back to expired credentials if there are no current ones.
     *
     * @throws IOException
     */
    public void sendServiceCredentials () throws IOException {

        List<IServiceCredential> creds =
            _serviceCredentialProvider.getLatestCredentialsDtx("IDCS");

        // A null list and an empty list are treated alike, both for the latest and for the expired
        // lookup.
        if (creds == null || creds.isEmpty()) {
            creds = _serviceCredentialProvider.getExpiredCredentialsDtx("IDCS");
            if (creds == null || creds.isEmpty()) {
                LOG.debug("No IDCS credentials to send.");
                return;
            }            
        }
        if (creds.size() > 1) {
            LOG.warn("Multiple IDCS credentials found, using credential with most recent effective date.");
        }
        
        // The first element, in the provider's order, is sent.
        IServiceCredential credToSend = creds.get(0);
        
        List<IPersistable> persistables = DaoUtils.getPersistables(credToSend);
        persistables.forEach((persistable) -> {      
          IDataAccessObject d2dao = (IDataAccessObject) persistable;
          // Each DAO's state is overwritten so that the serialized form carries INSERT_OR_UPDATE
          // rather than the state it was loaded with.
          d2dao.setObjectState(DaoState.INSERT_OR_UPDATE.intVal());
        });
        
        // The non-waiting send throws IOException when no open session exists; the exception
        // propagates to the caller.
        XenvWebSocketMessenger.getInstance().sendXenvMessage(new DtxMessage(SerializationUtil.serializeDtx(persistables),
            "CLOUD_ENROLL",
            new HashMap<>()));
    }
}
