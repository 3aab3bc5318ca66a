package oracle.retail.xenvironment.generated.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert definitions of XenvAlertsConfig.xml: an <code>ALERTS</code> element holding
 * <code>ALERT</code> elements.
 */
public class Alerts {

    private List<Alert> _alert;

    /**
     * @return the live list of alerts
     */
    public List<Alert> getAlert() {
        if (_alert == null) {
            _alert = new ArrayList<>();
        }
        return _alert;
    }

    /**
     * One <code>ALERT</code>: its key (the marker name), message keys, focus-bar prompt and whether
     * it brings the UI to the front.
     */
    public static class Alert {

        private String _alertKey;
        private String _mainMsgKey;
        private String _subMsgKey;
        private String _promptKey;
        private Boolean _bringUiToForeground;

        public String getAlertKey() {
            return _alertKey;
        }

        public void setAlertKey(String argValue) {
            _alertKey = argValue;
        }

        public String getMainMsgKey() {
            return _mainMsgKey;
        }

        public void setMainMsgKey(String argValue) {
            _mainMsgKey = argValue;
        }

        public String getSubMsgKey() {
            return _subMsgKey;
        }

        public void setSubMsgKey(String argValue) {
            _subMsgKey = argValue;
        }

        public String getPromptKey() {
            return _promptKey;
        }

        public void setPromptKey(String argValue) {
            _promptKey = argValue;
        }

        /**
         * @return whether the alert brings the UI to the front; false when not configured
         */
        public Boolean getBringUiToForeground() {
            return _bringUiToForeground == null ? Boolean.FALSE : _bringUiToForeground;
        }

        public void setBringUiToForeground(Boolean argValue) {
            _bringUiToForeground = argValue;
        }
    }
}
