/*
 * Reads the alert configuration XML through the element callbacks inherited from XMLConfig and
 * keeps the result as a map of Alert objects keyed by alert key. startElement creates the map on
 * ALERTS, starts a fresh Alert on each ALERT and turns on character capture for known child tags.
 * endElement takes the captured text and sets it on the Alert being built. getAlertsCfgImpl and
 * getAlerts then read that map.
 */
package oracle.retail.xenvironment.ui.alerts;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import oracle.retail.xenvironment.generated.ui.Alerts.Alert;
import oracle.retail.xenvironment.ui.config.XMLConfig;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;

public class AlertsConfigHelper extends XMLConfig {

    /** Logger. */
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Tag names are compared with upper-cased element names, so matching ignores case in the file.
     */
    private static final String ALERT = "ALERT";
    private static final String ALERTS = "ALERTS";
    private static final String BRING_UI_TO_FOREGROUND = "BRING_UI_TO_FOREGROUND";
    private static final String PROMPT_KEY = "PROMPT_KEY";

    private static final String ALERT_KEY = "ALERT_KEY";
    private static final String MAIN_MSG_KEY = "MAIN_MSG_KEY";
    private static final String SUB_MSG_KEY = "SUB_MSG_KEY";
    private static final String PRIORITY = "PRIORITY";
    private static final String ACTION = "ACTION";

    /** Collection of alerts from the config file */
    private Map<String, Alert> _alerts;

    /** Temporary configuration holder. */
    private Alert _alertCfg;

    public AlertsConfigHelper() {
        init();
    }

    /**
     * With no ALERTS element parsed the map is still null, so an empty stream is returned.
     */
    public Stream<Alert> getAlerts() {
        if (_alerts == null) {
            Collection<Alert> empty = Collections.emptySet();
            return empty.stream();
        } else {
            return _alerts.values().stream();
        }
    }

    /**
     * Returns null both when nothing was parsed and when the key is unknown. An empty key is
     * looked up when the controller builds its empty placeholder, so that miss is not logged.
     */
    public Alert getAlertsCfgImpl(String type) {
        Alert res = (_alerts == null) ? null : _alerts.get(type);
        if (res == null && !"".equals(type)) {
            LOG.warn("no entry for [{}]", type);
        }
        return res;
    }

    @Override
    public void startElement(String argName, Attributes argAttr) {
        switch (argName.toUpperCase()) {
            case ALERTS:
                // The map is created only once, so several ALERTS elements all add to the same
                // map.
                if (_alerts == null) {
                    _alerts = new HashMap<>();
                }
                break;
            case ALERT:
                // Each ALERT starts a new holder; child tags that close after this write into it.
                _alertCfg = new Alert();
                break;
            case ALERT_KEY:
            case MAIN_MSG_KEY:
            case SUB_MSG_KEY:
            case PRIORITY:
            case ACTION:
            case PROMPT_KEY:
            case BRING_UI_TO_FOREGROUND:
                startCharacterCapture();
                break;
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("alerts", _alerts).build();
    }

    @Override
    protected void endElement(String argName) {
        switch (argName.toUpperCase()) {
            case ALERT_KEY:
                _alertCfg.setAlertKey(endCharacterCapture());
                // The alert enters the map when its key closes, but later child tags still reach
                // it because the map holds the same object. An ALERT without ALERT_KEY never
                // enters the map. A repeated key replaces the earlier entry. This put needs an
                // ALERTS element to have opened the map first.
                _alerts.put(_alertCfg.getAlertKey(), _alertCfg);
                break;
            case MAIN_MSG_KEY:
                _alertCfg.setMainMsgKey(endCharacterCapture());
                break;
            case SUB_MSG_KEY:
                _alertCfg.setSubMsgKey(endCharacterCapture());
                break;
            case PROMPT_KEY:
                _alertCfg.setPromptKey(endCharacterCapture());
                break;
            case BRING_UI_TO_FOREGROUND:
                // Any text other than a case-insensitive "true" parses as false.
                _alertCfg.setBringUiToForeground(Boolean.parseBoolean(endCharacterCapture()));
                break;
        }
    }

    /**
     * Get the base name of the configuration file.
     *
     * @return name of configuration file
     */
    @Override
    protected String getConfigFileBaseName() {
        return "XenvAlertsConfig";
    }

}
