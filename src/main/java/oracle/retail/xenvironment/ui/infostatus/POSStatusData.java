/*
 * Carries the point-of-sale store and register states between processes. makeMessage writes both
 * enum constant names into a parameter map for the "xenvposstatus" endpoint, and the constructor
 * rebuilds the same constants from a received request with valueOf. A missing parameter makes
 * valueOf throw NullPointerException, and an unrecognised name makes it throw
 * IllegalArgumentException; the constructor lets both escape. Instances are routed to subscribers
 * of POS_STATUS_DATA.
 */
package oracle.retail.xenvironment.ui.infostatus;

import dtv.ipc.server.IpcRequest;

import java.util.HashMap;
import java.util.Map;

import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.state.SystemState.RegisterState;
import oracle.retail.xenvironment.state.SystemState.StoreState;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class POSStatusData implements IRegistrantData {

    private static final String ENDPOINT = "xenvposstatus";
    private static final String POS_REGISTER_STATUS = "pos_register_status";
    private static final String POS_STORE_STATUS = "pos_store_status";

    /**
     * Uses name() so that the receiving valueOf maps each string back to the identical constant.
     */
    public static UiIpcCall makeMessage(SystemState argSystemState)
    {
        Map<String, String> params = new HashMap<>();
        params.put( POS_STORE_STATUS, argSystemState.getCurrentStoreState().name() );
        params.put( POS_REGISTER_STATUS, argSystemState.getCurrentRegisterState().name() );

        return new UiIpcCall( ENDPOINT, params );
    }

    private final RegisterState _registerStatusKey;
    private final StoreState _storeStatusKey;

    public POSStatusData( IpcRequest argRequest )
    {
        Map<String, String> params = argRequest.getParams();
        // The store state is parsed first, so a bad store value throws before the register value
        // is read.
        _storeStatusKey = StoreState.valueOf( params.get( POS_STORE_STATUS ) );
        _registerStatusKey = RegisterState.valueOf( params.get( POS_REGISTER_STATUS ) );
    }

    @Override
    public DataRegistrantType getDataRegistrantType() {
        return DataRegistrantType.POS_STATUS_DATA;
    }

    public RegisterState getRegisterStatusKey()
    {
        return _registerStatusKey;
    }

    public StoreState getStoreStatusKey()
    {
        return _storeStatusKey;
    }

    @Override
    public String toString()
    {
        return new ToStringBuilder( this, ToStringStyle.JSON_STYLE )
                        .append( "registerStatus", _registerStatusKey )
                        .append( "storeStatus", _storeStatusKey )
                        .toString();
    }
}
