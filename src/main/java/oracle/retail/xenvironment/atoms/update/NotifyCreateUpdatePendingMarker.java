package oracle.retail.xenvironment.atoms.update;

import java.time.LocalDateTime;
import java.util.Map;

import oracle.retail.xenvironment.atoms.SendEnvironmentRequestToList;

/**
 * Sends an environment request to a list of registers, passing the local date and time as argument.
 *
 */
public class NotifyCreateUpdatePendingMarker extends SendEnvironmentRequestToList {

    private String _dateTime = null;

    /**
     * Adds localDateTime marker to the REST service request
     */
    @Override
    protected Map<String, String> getMessageParameters() {
        Map<String, String> params = super.getMessageParameters();
        // Built on the first call and reused, so every register in the list gets the same ISO
        // local date-time, with no zone.
        if (_dateTime == null) {
            _dateTime = LocalDateTime.now().toString();
        }
        params.put(CreateUpdatePendingMarker.DATE_TIME_PARAM, _dateTime);
        return params;
    }
}
