package oracle.retail.xenvironment.ui.context;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.XMLConfig;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Singleton Class To help peruse the context configuration.
 */
public final class ContextConfigHelper extends XMLConfig {
    private static final Logger LOG = LogManager.getLogger(ContextConfigHelper.class);
    /**
     * Contexts keyed by name. The map is created at the first Contexts element and kept, so a
     * later Contexts block adds to the same map.
     */
    private Map<String, ContextCfgImpl> _contexts;
    /**
     * The context currently being parsed. It is replaced at each Context start element, and every
     * field element that follows writes into it.
     */
    private ContextCfgImpl _contextCfg;
    private boolean _runOnceEnabled;

    /**
     * Only used when a run_once element with attributes is parsed, so injection must be complete
     * before that.
     */
    @Inject
    private XenvConfig _xenvConfig;

    /**
     * The constructor is private, so this class cannot be created with new from outside.
     */
    private ContextConfigHelper() {
    }

    /**
     * @param type input [String]
     * @return contextCfgImpl value [ContextCfgImpl]
     */
    public ContextCfgImpl getContextCfgImpl(final String type) {
        // Returns null both before any Contexts element is parsed and when no context has this
        // name.
        if (_contexts != null) {
            ContextCfgImpl res = _contexts.get(type);
            LOG.debug(() -> type + ": " + res);
            return res;
        }
        return null;
    }

    /**
     * @return defaultContextCfgImpl value [ContextCfgImpl]
     */
    public ContextCfgImpl getDefaultContext() {
        // Find default context
        if (_contexts == null) {
            return null;
        }
        for (String key : _contexts.keySet()) {
            // HashMap order is unspecified, so if several contexts are marked default, which one
            // is returned is not fixed.
            ContextCfgImpl conTxt = _contexts.get(key);
            if (conTxt.isDefaultcontext()) {
                return conTxt;
            }
        }
        return null;
    }

    /*
     * (Non Java Doc) Overidden toString of the class
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE) //
                .append("contexts", _contexts) //
                .append("contextCfg", _contextCfg) //
                .append("runonceEnabled", _runOnceEnabled) //
                .build();
    }

    /*
     * (Non Java Doc) Call back of end element (non-Javadoc)
     * 
     * @see oracle.retail.xenvironment.ui.config.XMLConfig#endElement(java.lang. String)
     */
    @Override
    protected void endElement(final String argName) {

        if ("name".equalsIgnoreCase(argName)) {
            _contextCfg.setName(endCharacterCapture());
            // The context is stored as soon as its name closes. Later fields of the same Context
            // element still reach it because the map holds this same object. A later context with
            // the same name replaces the earlier entry.
            _contexts.put(_contextCfg.getName(), _contextCfg);
        } else if ("menu".equalsIgnoreCase(argName)) {
            _contextCfg.setMenu(endCharacterCapture());
        } else if ("menu_enabled".equalsIgnoreCase(argName)) {
            // parseBoolean accepts only "true", ignoring case. "T" or "yes" gives false here,
            // unlike the first-letter checks below.
            _contextCfg.setMenuEnabled(Boolean.parseBoolean(endCharacterCapture()));
        } else if ("default_context".equalsIgnoreCase(argName)) {
            // Only the first character counts, ignoring case: "true", "T" and "t" are true and
            // anything else is false. Empty text throws StringIndexOutOfBoundsException.
            _contextCfg.setDefaultcontext("T".equalsIgnoreCase(endCharacterCapture().substring(0, 1)));
        } else if ("hot_key_enabled".equalsIgnoreCase(argName)) {
            _contextCfg.setHotKeyEnabled("T".equalsIgnoreCase(endCharacterCapture().substring(0, 1)));
        } else if ("TIMEOUT".equalsIgnoreCase(argName)) {
            // parseInt throws NumberFormatException on empty or non-numeric text, including text
            // with surrounding spaces.
            _contextCfg.setTimeout(Integer.parseInt(endCharacterCapture()));
        }

    }

    /*
     * (Non Java Doc) Gets the Config file name (non-Javadoc)
     * 
     * @see oracle.retail.xenvironment.ui.config.XMLConfig#getConfigFileBaseName()
     */
    @Override
    protected String getConfigFileBaseName() {
        return "XenvContextConfig";
    }

    /*
     * (Non Java Doc) Call back of start element (non-Javadoc)
     * 
     * @see oracle.retail.xenvironment.ui.config.XMLConfig# startElement(java.lang. String,
     * org.xml.sax.Attributes)
     */
    @Override
    protected void startElement(final String argName, final Attributes argAttr) {

        // All element names are matched ignoring case.
        if ("Contexts".equalsIgnoreCase(argName)) {

            if (_contexts == null) {
                _contexts = new HashMap<>();
            }

            // Context Tag then initialize a new context configuration
        } else if ("Context".equalsIgnoreCase(argName)) {
            _contextCfg = new ContextCfgImpl();
        } else if ("name".equalsIgnoreCase(argName)) {
            startCharacterCapture();
        } else if ("menu".equalsIgnoreCase(argName)) {
            startCharacterCapture();
        } else if ("menu_enabled".equalsIgnoreCase(argName)) {
            startCharacterCapture();
        } else if ("default_context".equalsIgnoreCase(argName)) {
            startCharacterCapture();
        } else if ("hot_key_enabled".equalsIgnoreCase(argName)) {
            startCharacterCapture();
        } else if ("TIMEOUT".equalsIgnoreCase(argName)) {
            startCharacterCapture();
        } else if ("run_once".equalsIgnoreCase(argName)) {
            startCharacterCapture();

            // when the element has attributes, checks whether the run-once
            // marker file is present; if so, sets the context value to run once
            for (String runOnceName = ""; argAttr.getLength() > 0;) {
                for (int i = 0; i < argAttr.getLength(); i++) {
                    runOnceName = argAttr.getValue(i);
                    if (_xenvConfig.getRunOnceMarker().exists()) {
                        LOG.debug("Run-once is Enabled");
                        _runOnceEnabled = true;
                    } else {
                        _runOnceEnabled = false;
                    }
                }
                if (_runOnceEnabled) {
                    LOG.debug("Run-once Enabled [2]");

                    // When run-once is on, the context's menu is replaced by the menu the run_once
                    // attribute names.
                    _contextCfg.setRunOnceEnabled(_runOnceEnabled);
                    _contextCfg.setMenu(runOnceName);
                }
                break;
            }
        }
    }
}
