/*
 * Carries one footer status: an action name and an untranslated status key, packed into an IPC
 * call by makeMessage and read back out of an IPC request by the constructor. Both sides use the
 * same two parameter keys, so renaming one breaks the round trip. The instance is tagged as
 * footer-status data so the registration manager delivers it to footer-status registrants.
 */
package oracle.retail.xenvironment.ui.footer;

import dtv.ipc.server.IpcRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Provides infrastructure for displaying locale-specific action status within
 * the status indicator portion of the footer.
 */
public class FooterStatusData implements IRegistrantData {
    /**
     * 20 seconds, which is 20000 ms. Both footer panels use it as the time before a shown status
     * is cleared.
     */
    static final int FOOTER_STATUS_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(20);
    /**
     * Used by makeMessage and the constructor; the two must stay identical.
     */
    private static final String FOOTER_INDICATOR_STATUS = "footer_indicator_status";
    private static final String FOOTER_STATUS_ACTION_NAME = "footer_status_action_name";
    private final String _footerStatusValue;
    private final String _actionName;

    /**
     * Builds the IPC call that carries a footer status for the given action.
     */
    public static UiIpcCall makeMessage(String argFooterActionName, String argFooterStatus) {
        Map<String, String> params = new HashMap<>();
        params.put(FOOTER_INDICATOR_STATUS, argFooterStatus);
        params.put(FOOTER_STATUS_ACTION_NAME, argFooterActionName);
        // The call name is the command under which the request is received.
        return new UiIpcCall("xenvfooterstatus", params);
    }

    /**
     * Reads the action name and status value from the passed-in IPC request.
     */
    public FooterStatusData(IpcRequest argRequest) {
        Map<String, String> params = argRequest.getParams();
        _actionName = params.get(FOOTER_STATUS_ACTION_NAME);
        // Absent keys leave the fields null. The panels then show "null" as the action name and
        // pass null to tr for the status.
        _footerStatusValue = params.get(FOOTER_INDICATOR_STATUS);
    }

    @Override
    public DataRegistrantType getDataRegistrantType() {
        return DataRegistrantType.FOOTER_STATUS_INDICATOR;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("status", _footerStatusValue)
                .append("action", _actionName).toString();
    }

    String getActionName() {
        return _actionName;
    }

    String getFooterStatusValue() {
        return _footerStatusValue;
    }

}
