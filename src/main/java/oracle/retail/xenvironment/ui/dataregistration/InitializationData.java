/*
 * Builds the outgoing xenvinit IPC call from configuration and, on the receiving side, rebuilds
 * store, register, lead and database values from that call's parameters as INIT_DATA registrant
 * data. The parameter keys written by makeMessage match those read by the IpcRequest constructor,
 * though only four of the seven are read back; register count and both versions travel with the
 * call but are not kept here.
 */
package oracle.retail.xenvironment.ui.dataregistration;

import dtv.ipc.server.IpcRequest;

import java.util.HashMap;
import java.util.Map;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;
import oracle.retail.xstore.BaseVersion;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Data used to initialize the user interface.
 */
public class InitializationData implements IRegistrantData {
    private final DataRegistrantType _dataRegistrantType;
    private final String _storeno;
    private final String _registerno;

    /**
     * Every value is stored as a string; the numeric register number and count go through
     * String.valueOf, so a count of 3 becomes "3".
     */
    public static UiIpcCall makeMessage(final XenvConfig argConfig, final int argRegisterCount) {
        Map<String, String> params = new HashMap<>();
        params.put("leadreg", argConfig.getXenvLeadName());
        params.put("storeno", argConfig.getStoreNumber());
        params.put("registerno", String.valueOf(argConfig.getRegisterNumber()));
        params.put("registercount", String.valueOf(argRegisterCount));
        params.put("version", BaseVersion.getBaseVersion());
        params.put("tsversion", argConfig.getTsVersion());
        params.put("dbplatform", argConfig.getDBPlatform());
        return new UiIpcCall("xenvinit", params);
    }

    /**
     * These defaults last only with the type-only constructor; the IpcRequest constructor
     * overwrites both with whatever the request carries, including null when a key is absent.
     */
    private String _leadreg = "localhost";
    private String _dbPlatForm = "oracle";

    /**
     * Leaves store and register empty and keeps the localhost and oracle defaults, with the caller
     * choosing the type.
     */
    public InitializationData(DataRegistrantType argDataRegistrantType) {
        _dataRegistrantType = argDataRegistrantType;
        _storeno = "";
        _registerno = "";
    }

    /**
     * Always typed INIT_DATA, so the manager delivers it only to INIT_DATA registrants.
     */
    public InitializationData(IpcRequest argRequest) {
        _dataRegistrantType = DataRegistrantType.INIT_DATA;
        Map<String, String> params = argRequest.getParams();
        _storeno = params.get("storeno");
        _registerno = params.get("registerno");
        _leadreg  = params.get("leadreg");
        _dbPlatForm = params.get("dbplatform");
    }

    /*
     * To specify a service of this type.
     * 
     * @see oracle.retail.xenvironment.ui.dataregistration.IRegistrantData#
     * getDataRegistrantType()
     */
    @Override
    public DataRegistrantType getDataRegistrantType() {
        return _dataRegistrantType;
    }

    /**
     * @return the dbPlatForm
     */
    public String getDbPlatForm() {
        return _dbPlatForm;
    }

    /**
     * @return the leadreg
     */
    public String getLeadreg() {
        return _leadreg;
    }

    /**
     * @return the registerno
     */
    public String getRegisterno() {
        return _registerno;
    }

    /**
     * @return the storeno
     */
    public String getStoreno() {
        return _storeno;
    }

    
    /**
     * @param argDatabasePlatForm the dbPlatForm to set
     */
    public void setDbPlatForm(String argDatabasePlatForm) {
        // Only the lead and database fields can change after construction; store, register and
        // type are final.
        this._dbPlatForm = argDatabasePlatForm;
    }

    /**
     * @param argLeadreg the leadreg to set
     */
    public void setLeadreg(String argLeadreg) {
        this._leadreg = argLeadreg;
    }
    
    /*
     * (Non Java Doc) Overidden toString of the class
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // This JSON-style text is what the registration manager's broadcast debug line shows for
        // this data.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)//
                .append("type", _dataRegistrantType) //
                .append("store", _storeno) //
                .append("reg", _registerno) //
                .append("lead", _leadreg) //
                .append("db", _dbPlatForm) //
                .toString();
    }
}
