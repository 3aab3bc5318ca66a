/*
 * Decides whether this register should hold a websocket link to an extension store, and starts or
 * stops that link. check() returns early unless the register is a lead and is not itself a
 * temporary store register. It then looks up an approved temporary store request for the current
 * retail location and today's date through a named query. A found request becomes a wss URL on
 * port 9098 that is passed to the client's maintainConnectivity. When nothing is found, the
 * extension register data is removed and the client ends connectivity; the client is obtained
 * through its Provider on each call.
 */
package oracle.retail.xenvironment.websocket;

import dtv.data2.access.DataFactory;
import dtv.data2.access.QueryKey;
import dtv.util.DateUtils;
import dtv.util.common.CommonConstants;
import dtv.xst.dao.loc.ITemporaryStoreRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class checks whether connectivity to an extension store is needed (by
 * querying for a temporary store request currently in effect).  It performs whatever connection or disconnection
 * is necessary.
 *
 */
public class XenvExtensionStoreConnectivityCheck {
    private static final Logger LOG = LogManager.getLogger();
    /**
     * Named query key; the query text is resolved by the data layer, and
     * getExtensionStoreEventCurrentlyInEffect fills its argRetailLocationId and argTodayStr
     * parameters.
     */
    private static final QueryKey<ITemporaryStoreRequest> FIND_CURRENT_TEMP_STORE_REQUEST =
        new QueryKey<>("FIND_CURRENT_TEMP_STORE_REQUEST", ITemporaryStoreRequest.class);
    
    @Inject
    private Provider<XenvWebSocketClient> _xenvWsClient;

    @Inject
    private XenvConfig _xenvConfig;
    
    @Inject
    private RegistrationDataManager _rdm;


    /**
     * Connects or disconnects from an extension store as appropriate.
     */
    public void check () {
        LOG.debug("checking to see if necessary to connect to an extension store");
        
        // A temporary store register is the accepting end of the link (XenvWebSocketListenerServer
        // refuses connections anywhere else), so it never dials out.
        if (_xenvConfig.isTempStoreRegister()) {
            LOG.debug("This is a temp store register - not attempting to connect.");
            return;
        }
        
        if (!_xenvConfig.isLead()) {
            LOG.debug("This is not a lead register - not attempting to connect.");
            return;
        }
            
        ITemporaryStoreRequest extStoreEvent = getExtensionStoreEventCurrentlyInEffect();
        
        if (extStoreEvent != null) {
            LOG.debug("Connectivity to extension is required for temp store event id={}.",
                extStoreEvent.getRequestId());
            
            String wsurl = "wss://" + extStoreEvent.getAssignedServerHost() + ":9098/ws";
            _xenvWsClient.get().maintainConnectivity(wsurl);
        } else {
            LOG.debug("Ending connectivity with extension store");
            // The extension register data is removed before the socket is closed.
            _rdm.removeExtensionRegister();
            _xenvWsClient.get().endConnectivity();
        }
    }
    
    /**
     * Gets the extension store event currently in effect. Returns null if there is nothing in
     * effect.
     *
     * @return the temporary store request in effect, or null
     */
    private ITemporaryStoreRequest getExtensionStoreEventCurrentlyInEffect () {
        Map<String, Object> params = new HashMap<>();
        params.put("argRetailLocationId", CommonConstants.getRetailLocationId());
        // Today is formatted as an eight-digit year-month-day string, so the lookup works at
        // calendar-day precision rather than by time of day; a new formatter is built per call
        // because SimpleDateFormat instances are not thread-safe.
        String todayStr = new SimpleDateFormat("yyyyMMdd").format(DateUtils.getNewDate());
        params.put("argTodayStr", todayStr);

        List<ITemporaryStoreRequest> extStoreRequestList =
            DataFactory.getObjectByQueryNoThrow(FIND_CURRENT_TEMP_STORE_REQUEST,
                params);
        if (extStoreRequestList.isEmpty()) {
            return null;
        } 

        if (extStoreRequestList.size() > 1) {
            LOG.warn("Found multiple ({}) approved, time-overlapping temporary store events; picking the most recent one.", extStoreRequestList.size());
        }

        // When several requests match, the first element in the order the query returns is used.
        return extStoreRequestList.get(0);
    }
}
