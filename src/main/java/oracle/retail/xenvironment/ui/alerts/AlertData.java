package oracle.retail.xenvironment.ui.alerts;

import dtv.ipc.server.IpcRequest;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.generated.ui.Alerts.Alert;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;
import oracle.retail.xenvironment.util.MarkerHelper;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one alert received from the Engine. Equality uses only the alert key, originating host and
 * details, so a delete request with the same key and host matches a stored header alert, because
 * neither sets details.
 */
public class AlertData implements IRegistrantData {

    // Keys required from Alerts message
    private static final String ALERT_ID = "Alert_ID";
    private static final String DETAIL = "detail";
    private static final String MORE_DETAIL = "MoreDetail";
    private static final String ORIGINATING_HOST = "originatingHost";
    private static final String CAN_BE_USER_DELETED = "canBeUserDeleted";

    private static final Logger LOG = LogManager.getLogger();

    private final Alert _alert;
    private final String _alertId;
    private final boolean _canBeUserDeleted;
    private final boolean _defined;
    private final String _details;
    private final boolean _moreDetail;
    private final String _originatingHost;
    private final Map<String, String> _params;

    private int _dataCount;
    private DataRegistrantType _dataRegistrantType;
    private final XenvConfig _xenvConfig;

    /**
     * For use with alert data requests, filled with the header information and message parameters.
     *
     * @param argRequest
     *        request
     * @param argAlertsController
     *        Alert Controller
     * @return new AlertData object
     */
    public static AlertData forDataRequest(IpcRequest argRequest, AlertsController argAlertsController,
                                           XenvConfig argXenvConfig) {
        // Header keys are read into their own fields. Every other parameter is kept for %token%
        // substitution in the messages.
        Map<String, String> params = argRequest.getParams();

        return new AlertData.Builder(argAlertsController, argXenvConfig).setAlertId(params.get(ALERT_ID))
                .setMoreDetail(Boolean.parseBoolean(params.get(MORE_DETAIL)))
                .setOriginatingHost(params.get(ORIGINATING_HOST))
                .setCanBeUserDeleted(getAllowUserDelete(params))
                .setParams(params)
                .setDataRegistrantType(DataRegistrantType.ALERT_DATA)
                .build();
    }

    /**
     * For use with {@link AlertsDeleteService#invoke(dtv.ipc.server.IpcRequest)}, where we don't have alert or detail
     * information.
     *
     * @param argRequest
     *        request
     * @param argAlertsController
     *        alerts controller bean
     * @return new AlertData object
     */
    public static AlertData forDeleteRequest(IpcRequest argRequest, AlertsController argAlertsController,
                                             XenvConfig argXenvConfig) {
        Map<String, String> params = argRequest.getParams();
        // Details stay at the builder default "", which keeps this object equal to the stored
        // header alert it is meant to remove.
        return new AlertData.Builder(argAlertsController, argXenvConfig).setDataRegistrantType(DataRegistrantType.ALERT_DATA_DELETE)
                .setAlertId(params.get(ALERT_ID))
                .setOriginatingHost(params.get(ORIGINATING_HOST))
                .build();
    }

    /**
     * For use with alert detail requests, filled with all information.
     *
     * @param argRequest
     *        request
     * @param argAlertsController
     *        alerts controller bean
     * @return new AlertData object
     */
    public static AlertData forDetailRequest(IpcRequest argRequest, AlertsController argAlertsController,
                                             XenvConfig argXenvConfig) {
        Map<String, String> params = argRequest.getParams();
        return new AlertData.Builder(argAlertsController, argXenvConfig).setAlertId(params.get(ALERT_ID))
                .setDetails(params.get(DETAIL))
                .setOriginatingHost(params.get(ORIGINATING_HOST))
                .setDataRegistrantType(DataRegistrantType.ALERT_DATA_DETAIL)
                .build();
    }

    /**
     * Sent to Engine to delete the alert from the engine.
     *
     * @param argAlertFilename
     *        name of file containing the alert
     * @return message containing the alert id and originating host
     */
    public static UiIpcCall makeDeleteMessage(String argAlertFilename) {
        Map<String, String> params = new HashMap<>();
        // The alert id is the marker file's base name, and the host is taken from the marker file
        // name. Header messages use the same derivation, so a delete names the same alert.
        params.put(ALERT_ID, MarkerHelper.getBaseMarkerFileName(argAlertFilename));
        params.put(ORIGINATING_HOST, MarkerHelper.getHostNameFromMarkerFile(argAlertFilename));
        return new UiIpcCall("xenvalertsdelete", params);
    }

    /**
     * Sent to Engine to retrieve extra detail that may not be sent in the header message.
     *
     * @param argAlertID
     *        ID of alert
     * @return message containing the alert id and detail
     */
    public static UiIpcCall makeDetailMessage(String argAlertID, String argDetail) {
        Map<String, String> params = new HashMap<>();
        params.put(ALERT_ID, argAlertID);
        params.put(DETAIL, argDetail);
        return new UiIpcCall("xenvalertsdetail", params);
    }

    /**
     * Sent to Engine to request header data for the alert in the system.
     *
     * @param argAlertFilename
     *        name of file containing the alert
     * @param argMarkerFileHasContents
     *        indicates marker file contents
     * @return message containing the alert id, detail flag, originating host and user delete flag
     */
    public static UiIpcCall makeHeaderMessage(String argAlertFilename, boolean argMarkerFileHasContents) {
        Map<String, String> params = new HashMap<>();
        params.put(ALERT_ID, MarkerHelper.getBaseMarkerFileName(argAlertFilename));
        params.put(MORE_DETAIL, argMarkerFileHasContents ? "TRUE" : "FALSE");
        params.put(ORIGINATING_HOST, MarkerHelper.getHostNameFromMarkerFile(argAlertFilename));
        // Alerts from remote markers can never be deleted by the user.
        params.put(CAN_BE_USER_DELETED,
                MarkerHelper.isRemoteMarker(argAlertFilename) ? "FALSE" : "TRUE");
        return new UiIpcCall("xenvalerts", params);
    }

    /**
     * Copy the map, dropping the keys that are held in their own fields.
     *
     * @param argParams
     *        parameters to copy
     * @return new map
     */
    private static Map<String, String> copyParams(Map<String, String> argParams) {
        // Never returns null: a null map gives an empty one. The header keys are dropped so they
        // are never used as substitution tokens.
        Map<String, String> params = new HashMap<>();
        if (argParams != null) {
            params.putAll(argParams);
            params.remove(ALERT_ID);
            params.remove(MORE_DETAIL);
            params.remove(ORIGINATING_HOST);
            params.remove(CAN_BE_USER_DELETED);
        }
        return params;
    }

    /**
     * A missing key means deletable. Any present value other than "true" (in any case) means not
     * deletable.
     */
    private static boolean getAllowUserDelete(Map<String, String> params) {
        String canBeUserDeleted = params.get(CAN_BE_USER_DELETED);
        if (canBeUserDeleted == null) {
            return true;
        }
        return Boolean.parseBoolean(canBeUserDeleted);
    }

    /**
     * Private constructor.
     *
     * @param alert
     *        alert
     * @param argMoreDetail
     *        More details boolean flag
     * @param argOriginatingHost
     *        Host on which Alert originated
     * @param argCanBeUserDeleted
     *        Whether the alert Can be User deleted
     * @param argCount
     *        Number of alerts
     * @param dataRegistrantType
     *        Data registrant type
     * @param argDefined
     *        value to set defined
     * @param argDetails
     *        returned details
     * @param argParams
     *        parameters
     * @param argXenvConfig
     *        XenvConfig
     * @param argAlertId
     *        the requested alert id
     */
    private AlertData(Alert alert, boolean argMoreDetail, String argOriginatingHost, boolean argCanBeUserDeleted,
                      int argCount, DataRegistrantType dataRegistrantType, boolean argDefined, String argDetails,
                      Map<String, String> argParams, XenvConfig argXenvConfig, String argAlertId) {
        _alert = alert;
        _alertId = argAlertId;
        _moreDetail = argMoreDetail;
        _originatingHost = argOriginatingHost;
        _canBeUserDeleted = argCanBeUserDeleted;
        _dataCount = argCount;
        _dataRegistrantType = dataRegistrantType;
        _defined = argDefined;
        _details = argDetails;
        // Copied again, so later changes to the builder's or caller's map do not reach this
        // object.
        _params = copyParams(argParams);
        _xenvConfig = argXenvConfig;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlertData)) {
            return false;
        }
        AlertData other = (AlertData) obj;
        // The data count and registrant type take no part in equality, so setDataCount and
        // setDataRegistrantType do not change which stored entry this matches.
        if (!ObjectUtils.equivalent(getAlertKey(), other.getAlertKey())) {
            return false;
        }
        if (!ObjectUtils.equivalent(_originatingHost, other._originatingHost)) {
            return false;
        }
        return ObjectUtils.equivalent(_details, other._details);
    }

    /**
     * Get the alert.
     *
     * @return alert
     */
    public Alert getAlert() {
        return _alert;
    }

    /**
     * Get the {@link AlertData#_alert} Key.
     * 
     * @return AlertKey
     */
    public String getAlertKey() {
        // When no alert configuration was found for the id, the key is the requested id.
        return _alert == null ? _alertId : _alert.getAlertKey();
    }

    @Override
    public DataRegistrantType getDataRegistrantType() {
        return _dataRegistrantType;
    }

    /**
     * Get the details for the alert.
     *
     * @return detail or an empty string if none
     */
    public String getDetails() {
        if (_details == null) {
            return "";
        }
        return _details;
    }

    @Override
    public int hashCode() {
        // Only the fields used by equals feed the hash, so it does not change after setDataCount or
        // setDataRegistrantType.
        return new HashCodeBuilder().append(getAlertKey())
                .append(_originatingHost)
                .append(_details)
                .toHashCode();
    }

    /**
     * Determines if the AlertData represents an empty alert, i.e. one whose key is "EMPTY".
     *
     * @return {@code true} if this AlertData is empty; {@code false} otherwise
     */
    public boolean isEmpty() {
        return "EMPTY".equals(this.getAlertKey());
    }

    /**
     * Should we display the "more details" update?
     *
     * @return boolean
     */
    public boolean isMoreDetail() {
        return _moreDetail;
    }

    /**
     * Primarily for debugging.
     */
    @Override
    public String toString() {
        return this.getDataRegistrantType().name() + " " + this.getAlertKey();
    }

    /**
     * Get the alert count for the view.
     *
     * @return alerts
     */
    protected int getDataCount() {
        return _dataCount;
    }

    /**
     * Get the internationalized main message.
     *
     * @return message
     */
    protected String getMainMessage() {
        // Requires a configured alert unless undefined, because _alert is dereferenced without a
        // null check. An undefined alert has no main message.
        return isDefined() ? replaceSubString(TranslationHelper.tr(_alert.getMainMsgKey())) : "";
    }

    /**
     * Get the internationalized sub message.
     *
     * @return message
     */
    protected String getSubMessage() {
        if (isDefined()) {
            // Only defined alerts have message keys. An undefined alert shows its key instead.
            return replaceSubString(TranslationHelper.tr(_alert.getSubMsgKey()));
        } else {
            return getAlertKey();
        }
    }

    /**
     * Get the value of the alert is possible to user delete.
     *
     * @return boolean
     */
    protected boolean isCanBeUserDeleted() {
        return _canBeUserDeleted;
    }

    /**
     * Is the alert to be deleted.
     *
     * @return boolean
     */
    protected boolean isDeleteAlert() {
        return DataRegistrantType.ALERT_DATA_DELETE == getDataRegistrantType();
    }

    /**
     * Set the data count.
     *
     * @param argDataCount
     *        number of alerts
     */
    protected void setDataCount(int argDataCount) {
        _dataCount = argDataCount;
    }

    /**
     * Set the data registration type.
     *
     * @param argDataRegistrantType
     *        DataRegistrantType
     */
    protected void setDataRegistrantType(DataRegistrantType argDataRegistrantType) {
        _dataRegistrantType = argDataRegistrantType;
    }

    String getOriginatingHost() {
        return _originatingHost;
    }

    /**
     * Get the parameters from the message.
     *
     * @return parameters
     */
    private Map<String, String> getParams() {
        return _params;
    }

    private boolean isDefined() {
        return _defined;
    }

    /**
     * Substitute tokens in the message with values.
     *
     * @param argValue
     *        message with tokens
     * @return substituted message
     */
    private String replaceSubString(String argValue) {
        // Each non-null parameter replaces its %name% token. For example, {store=101} turns "Store
        // %store% down" into "Store 101 down". The help-desk token is replaced last, so it is also
        // replaced when a parameter value contains it.
        String value = argValue;
        for (Map.Entry<String, String> entry : getParams().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                LOG.debug(() -> entry.getKey() + " : " + entry.getValue());
                value = value.replace("%" + entry.getKey() + "%", entry.getValue());
            }

        }
        return value.replace("{helpdesknumber}", _xenvConfig.getHelpDeskNumber());
    }

    /**
     * Builder for Alert Data.
     */
    public static class Builder {

        /**
         * Both are required, and the constructor throws NullPointerException for null.
         */
        private final AlertsController _ac;
        private final XenvConfig _XenvConfig;

        /**
         * An empty id looks up the "" key, for which AlertsConfigHelper logs no warning.
         */
        private String _alertId = "";
        private boolean _canBeUserDeleted = true;
        private int _count;
        private DataRegistrantType _dataRegistrantType = DataRegistrantType.ALERT_DATA;
        private boolean _defined = true;
        private String _details = "";
        private boolean _moreDetail;
        /**
         * This stays "" unless setOriginatingHost is called. Calling it with null gives
         * "localhost" instead.
         */
        private String _originatingHost = "";
        private Map<String, String> _params;

        /**
         * Constructor.
         *
         * @param ac
         *        AlertsController required
         * @param argXenvConfig
         *        XenvConfig
         */
        public Builder(AlertsController ac, XenvConfig argXenvConfig) {
            _ac = Objects.requireNonNull(ac);
            _XenvConfig = Objects.requireNonNull(argXenvConfig);
        }

        /**
         * Get a new AlertsData object.
         *
         * @return new AlertsData object
         */
        public AlertData build() {
            // The alert configuration is looked up here, at build time, not when the id is set.
            return new AlertData(makeAlert(), _moreDetail, _originatingHost, _canBeUserDeleted, _count,
                    _dataRegistrantType, _defined, _details, _params, _XenvConfig, _alertId);
        }

        public Builder setAlertId(String argAlertId) {
            _alertId = argAlertId;
            return this;
        }

        public Builder setCanBeUserDeleted(boolean argCanBeUserDeleted) {
            _canBeUserDeleted = argCanBeUserDeleted;
            return this;
        }

        public Builder setDataRegistrantType(DataRegistrantType argRegistrantType) {
            _dataRegistrantType = argRegistrantType;
            return this;
        }

        public Builder setDetails(String argDetails) {
            // An empty or null detail leaves the more-detail flag as it was. A later
            // setMoreDetail(false) overrides the true set here.
            if (StringUtils.isEmpty(argDetails)) {
                _details = "";
            } else {
                _details = argDetails;
                setMoreDetail(true);
            }
            return this;
        }

        public Builder setMoreDetail(boolean argMoreDetail) {
            _moreDetail = argMoreDetail;
            return this;
        }

        public Builder setOriginatingHost(String argOriginatingHost) {
            if (argOriginatingHost == null) {
                _originatingHost = "localhost";
            } else {
                _originatingHost = argOriginatingHost;
            }

            return this;
        }

        public Builder setParams(Map<String, String> argParams) {
            // Filtered and copied when set, so later changes to the caller's map are not seen.
            _params = copyParams(argParams);
            return this;
        }

        protected Builder setDefined(boolean argDefined) {
            _defined = argDefined;
            return this;
        }

        /**
         * Contact the AlertsController bean to get the alert configuration.
         *
         * @return matching alert configuration
         */
        private Alert makeAlert() {
            // Returns null when the configuration has no entry for the id.
            return _ac.getAlertsCfgImpl(_alertId);
        }
    }

}
