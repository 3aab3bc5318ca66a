/*
 * Chooses the prompt shown in the focus bar and pushes it to the FocusBarView. The nested
 * PromptConfigHelper reads prompt definitions from the "XenvPromptConfig" XML config into a map
 * keyed by prompt key. Alert data is turned into a prompt by asking AlertsController for the
 * alert's configuration and looking up its prompt key in that map. The controller keeps the
 * default prompt (key "DEFAULT") and the current prompt; init must run before notifyAlertData,
 * because it creates the helper and sets both prompts.
 */
package oracle.retail.xenvironment.ui.focusbar;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.generated.ui.Alerts;
import oracle.retail.xenvironment.ui.alerts.AlertData;
import oracle.retail.xenvironment.ui.alerts.AlertsController;
import oracle.retail.xenvironment.ui.config.XMLConfig;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;

public final class FocusBarController
{
    private static final Logger LOG = LogManager.getLogger(FocusBarController.class);
    /**
     * Entry stored under "DEFAULT" in the prompt config. It is used when alert data is null, and
     * its key is looked up again for empty alert data.
     */
    private PromptData _defaultPrompt;
    @Inject
    private FocusBarView _view;
    /**
     * Last prompt chosen. It is left unchanged when a lookup yields null, so an unresolved alert
     * keeps the previous prompt on screen.
     */
    private PromptData _currentPrompt;
    private PromptConfigHelper _promptConfigHelper;
    @Inject
    private AlertsController _alertsController;

    public FocusBarView getView() {
        return _view;
    }

    /**
     * Updates the focus bar prompt from the given alert data; falls back to the default prompt when no data is given.
     * 
     * @param data alert data, may be null
     */
    public void notifyAlertData(AlertData data) {
        LOG.debug(data);
        // Null data means there is no alert to show, so the bar resets to the default prompt.
        if (data == null) {
            _currentPrompt = _defaultPrompt;
        } else {
            PromptData prompt;
            // New or updated alert data resolves through the alert's config, with empty data
            // mapped to the default. A delete resolves through the key carried by the delete
            // notice. Any other registrant type is logged and gives no prompt.
            switch (data.getDataRegistrantType()) {
            case ALERT_DATA:
                prompt = getPromptForAlertData(data);
                break;
            case ALERT_DATA_DELETE:
                prompt = getPromptForAlertKey(data);
                break;
            default:
                LOG.warn("unexpected call " + data);
                prompt = null;
                break;
            }
            // For example, an alert key unknown to AlertsController gives a null prompt, so
            // _currentPrompt and the view keep the prompt that was already shown.
            if (prompt != null) {
                _currentPrompt = prompt;
            }
            LOG.debug(_currentPrompt);
        }
        _view.setPrompt(_currentPrompt);
    }

    private PromptData getPromptForAlertData(AlertData alertData) {
        // Empty alert data leaves nothing to show, so the default prompt is fetched from the map
        // by its key.
        if (alertData.isEmpty()) {
            return _promptConfigHelper.getPromptConfiguration(_defaultPrompt.getKey());
        }
        return getPromptForAlertKey(alertData);
    }

    private PromptData getPromptForAlertKey(AlertData data) {
        String alertKey = data.getAlertKey();
        Alerts.Alert cfg = _alertsController.getAlertsCfgImpl(alertKey);
        // A missing alert config passes a null key. Map keys come from PromptData.getKey(), which
        // never returns null, so that lookup yields null.
        return _promptConfigHelper.getPromptConfiguration(cfg == null ? null : cfg.getPromptKey());
    }

    private void init() {
        // The helper's map is filled only through its startElement/endElement callbacks. If no
        // Prompts element was parsed, every lookup returns null, including the one for "DEFAULT".
        _promptConfigHelper = new PromptConfigHelper();
        _defaultPrompt = _promptConfigHelper.getPromptConfiguration("DEFAULT");
        _currentPrompt = _defaultPrompt;
        setPrompt(_defaultPrompt);
    }

    private void setPrompt(PromptData argData) {
        LOG.debug(argData);
        // The argument is looked up again by key. A null argument or an unknown key leaves prompt
        // null, and the current prompt then falls back to the default.
        PromptData prompt = argData == null ? null : _promptConfigHelper.getPromptConfiguration(argData.getKey());
        _currentPrompt = prompt == null ? _defaultPrompt : prompt;
        LOG.debug(_currentPrompt);
        _view.setPrompt(prompt);
    }

    /**
     * Builds the prompt map from XML callbacks. Each PROMPT element starts a new PromptData, and
     * its child elements' text fills that object.
     */
    private static final class PromptConfigHelper extends XMLConfig
    {
        private Map<String, PromptData> _prompts;
        private PromptData _promptCfg;

        private PromptConfigHelper() {
            super();
            init();
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("prompts", _prompts)
                    .append("promptCfg", _promptCfg).build();
        }

        @Override
        protected void endElement(String argName) {
            if ("key".equalsIgnoreCase(argName)) {
                // The prompt enters the map when its key closes, so type, title or message
                // elements that come after the key still update the same stored object. A later
                // PROMPT with the same key replaces the earlier entry.
                _promptCfg.setKey(endCharacterCapture());
                _prompts.put(_promptCfg.getKey(), _promptCfg);
            } else if ("type".equalsIgnoreCase(argName)) {
                try {
                    // valueOf needs the exact, case-sensitive constant name. Any other text is
                    // logged, and the type stays unset.
                    _promptCfg.setType(PromptTypes.valueOf(endCharacterCapture()));
                } catch (IllegalArgumentException ex) {
                    LOG.catching(ex);
                }
            } else if ("title".equalsIgnoreCase(argName)) {
                _promptCfg.setTitle(endCharacterCapture());
            } else if ("majorMsgKey".equalsIgnoreCase(argName)) {
                _promptCfg.setMajorMsgKey(endCharacterCapture());
            }
        }

        @Override
        protected String getConfigFileBaseName() {
            return "XenvPromptConfig";
        }

        @Override
        protected void startElement(String argName, Attributes argAttr) {
            if ("Prompts".equalsIgnoreCase(argName)) {
                // The map is created only once, so several Prompts elements add to one map.
                if (_prompts == null) {
                    _prompts = new HashMap<>();
                }
            } else if ("PROMPT".equalsIgnoreCase(argName)) {
                _promptCfg = new PromptData();
            } else if ("key".equalsIgnoreCase(argName) || "type".equalsIgnoreCase(argName)
                    || "title".equalsIgnoreCase(argName) || "majorMsgKey".equalsIgnoreCase(argName)) {
                // Text is captured only for the four elements whose text endElement reads.
                startCharacterCapture();
            }
        }

        private PromptData getPromptConfiguration(String key) {
            // Null when no Prompts element has been parsed.
            if (_prompts != null) {
                return _prompts.get(key);
            }
            return null;
        }
    }
}
