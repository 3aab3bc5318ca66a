package oracle.retail.xenvironment.ui.plugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.context.ContextConfigHelper;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.task.ITimeoutEventHandler;
import oracle.retail.xenvironment.ui.task.ITimerTask;
import oracle.retail.xenvironment.ui.task.TaskTypes;
import oracle.retail.xenvironment.ui.task.TimeoutEventHandler;
import oracle.retail.xstore.BaseVersion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract class for a plugin.
 */
public abstract class AbstractPlugin implements IPlugin, IPluginMenuActionListener, IPluginMenuAction,
        ITimerTask<TaskTypes>, ITimeoutEventHandler {

    /*
     * Log4j2 Logger
     */
    private static final Logger LOG = LogManager.getLogger(AbstractPlugin.class);

    /**
     * Returns the current time as a string. This method returns a String object representing this Date's value.
     * 
     * @return String representation of this Date object.
     */
    protected static final String getCurrentTimeString() {
        // A new formatter is made on each call because DateFormat instances are not thread-safe.
        // It uses the default locale and style.
        DateFormat formatter = DateFormat.getDateTimeInstance();
        return formatter.format(new Date());
    }

    /** Plugin footer panel. */
    private final JPanel _footerPanel;
    
    /** Display Status. */
    private final JLabel _displayStatus;
    
    /** Plugin key listeners. */
    private final List<IPluginMenuActionListener> _pluginMenuActionListeners;
    
    /** Plugin root component. */
    private final JComponent _viewPanel;
    
    /** Plugin Event Timeout handler. */
    private TimeoutEventHandler _timeoutHandler;
    
    /** Plugin is running. */
    private boolean _running;
    
    /** Current timer timeout. */
    private long _timerTimeout;

    /** Timeout configured for the current display context. */
    private long _ctxTimerTimeout;
    
    
    /** Context configuration helper. */
    @Inject private ContextConfigHelper _contextConfigHelper;
    
    /** Main Display manager. */
    @Inject private DisplayManager _displayManager;
    
    /** Font configuration helper. */
    @Inject private FontConfigHelper _fontConfigHelper;
    
    /** Events Queue . */
    @Inject private XenvEventQueue _xqueue;

    /**
     * Plugin property change listener.
     */
    final PropertyChangeListener _errorMessageListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // If the error label has text, it gets focus and an accessible name. If the text is
            // empty, it cannot take focus.
            JLabel errorLabel = getErrorLabel();
            if (errorLabel != null) {
                if (!errorLabel.getText().isEmpty()) {
                    makeLabelAccessible(errorLabel);
                } else {
                    errorLabel.setFocusable(false);
                }
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public XenvImage getAppIconPath() {
        // Override if desired.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getAppSecurityRequired() {
        // By default every plugin reports that it requires security. Subclasses override this to
        // return false.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getDisplayName() {
        // Final, so the name always comes from the subclass's translation key. toString returns
        // the same value.
        return TranslationHelper.tr(getDisplayTranslationKey());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPluginMenuContext() {
        return "MAIN_PLUGIN_CONTEXT";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPluginVersion() {
        return BaseVersion.getBaseVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Component getRootComponent() {
        return _viewPanel;
    }

    /**
     * Handles the menu key in this plugin and passes it on to the registered listeners.
     */
    @Override
    public void handleAction(XenvMenuKeyEvent menukey) {
        LOG.debug("Plugin: " + getDisplayName());
        LOG.debug("Menu Key:" + menukey);
        // The plugin handles the key itself first, then each listener in registration order.
        handlePluginAction(menukey);
        // Registering or unregistering a listener from inside a callback changes the ArrayList
        // during iteration and throws ConcurrentModificationException.
        Iterator<IPluginMenuActionListener> listenerlist = _pluginMenuActionListeners.listIterator();
        while (listenerlist.hasNext()) {
            IPluginMenuActionListener listener = listenerlist.next();
            listener.handlePluginAction(menukey);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handlePluginAction(XenvMenuKeyEvent menukey) {
        // override if needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {        
        // This calls getPluginView, so subclasses must build their view before calling
        // super.init().
        JLabel title = new JLabel(getDisplayName());
        title.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_PLUGIN_LARGER));
        // Cell "1,1" is the 25-high title row. "1,3" is the view row that fills the remaining
        // height.
        _viewPanel.add(title, "1,1,F,F");
        _viewPanel.add(getPluginView(), "1,3,F,F");
        
        JLabel displayTip = new JLabel("  " + getDisplayTip());
        setDisplayStatus(TranslationHelper.tr("_pluginStatus"));
        _footerPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        _footerPanel.add(displayTip, BorderLayout.WEST);
        _footerPanel.add(_displayStatus, BorderLayout.EAST);
        // The footer spans columns 0 to 2 and rows 5 to 6, which is the 20-high row and the gap
        // below it.
        _viewPanel.add(_footerPanel,"0,5,2,6,F,F");
        // _running is already true after init, so timer ticks start counting before start is
        // called.
        _running = true;
    }
    
    /**
     * Instantiates a new abstract plugin.
     */
    protected AbstractPlugin() {
        /* Fill the remaining space. */
        final double variableSpace = -1.0;

        /* Gap between major components. */
        final double gap = 0.01;

        /* Preferred column width. */
        final double pc1 = 25;

        /* Preferred status row height. */
        final double pr1 = 20;

        // Columns: gap, fill, gap. Rows: gap, title, gap, view, gap, footer, gap.
        double[][] viewPanelSize = {
                /* column */
                { gap, variableSpace, gap },
                /* row */
                { gap, pc1, gap, variableSpace, gap, pr1, gap } };

        /**
         * Footer panel.
         */
        _footerPanel = new JPanel(new BorderLayout());
        _displayStatus = new JLabel();
        
        /**
         * plugin timeout handler.
         */
        _timeoutHandler = null;
        // Both values count timer ticks. A context timeout of 0 means no inactivity timeout.
        _ctxTimerTimeout = 0;
        _timerTimeout = 0;
        
        /**
         * plugin key listener.
         */
        _pluginMenuActionListeners = new ArrayList<IPluginMenuActionListener>();
        
        /**
         * plugin view panel.
         */
        _viewPanel = new JPanel(new TableLayout(viewPanelSize));
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void registerPluginActionListener(IPluginMenuActionListener menuActionListener) {
        // Duplicates are kept, so a listener registered twice is notified twice per key.
        _pluginMenuActionListeners.add(menuActionListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // override if needed
    }

    /**
     * Reset the plugin timeout handler.
     */
    @Override
    public void resetTimeout() {
        // Restarts the inactivity count from zero.
        _timerTimeout = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        /*
         * Not final, so subclasses can override it.
         */
        _timeoutHandler = new TimeoutEventHandler(_xqueue, this);
        setDisplayStatus(TranslationHelper.tr("_pluginStatusStart"));
        _running = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        setDisplayStatus(TranslationHelper.tr("_pluginStatusStopStatus"));
        if (_timeoutHandler != null) {
            _timeoutHandler.unRegister();
        }
        _running = false;
    }

    /**
     * Task update.
     */
    @Override
    public void timerTaskUpdate(TaskTypes argData) {
        // Only PluginTimeoutTask ticks advance the inactivity count.
        if (argData == TaskTypes.PluginTimeoutTask) {
            update();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        return getDisplayName();
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void unRegisterPluginActionListener(IPluginMenuActionListener menuActionListener) {
        // Removes only the first matching entry. A listener registered twice must be unregistered
        // twice.
        _pluginMenuActionListeners.remove(menuActionListener);
    }

    /**
     * Returns the content to display as the plugin's hint. By default, this is the plugin's display name.
     * 
     * @return content
     */
    protected String getDisplayTip() {
        return getDisplayName();
    }

    /**
     * Sub classes must provide the <code>String</code> translation key for the human-readable display name
     * 
     * @return the key for the display name
     */
    protected abstract String getDisplayTranslationKey();

    /**
     * Returns the error label. This is used to send the property change event and then make the label come into focus.
     * 
     * @return the error label, or null if there is none
     */
    protected JLabel getErrorLabel() {
        // override if focus on error label is desired
        return null;
    }

    /**
     * Gets the default plugin font.
     * 
     * @return Font
     */
    protected Font getFont() {
        return getFont(FontNameTypes.XENV_PLUGIN_UTILS);
    }

    /**
     * Gets a standard UI font.
     * 
     * @param argFontNameTypes the font type
     * @return the font matching the name
     */
    protected Font getFont(FontNameTypes argFontNameTypes) {
        return _fontConfigHelper.getFont(argFontNameTypes);
    }

    /**
     * Sub classes must provide the display component for the UI
     * 
     * @return the plugin view component
     */
    protected abstract Component getPluginView();

    /**
     * Makes a label accessible from keyboard.
     * 
     * @param argLabelToAccess
     * 
     */
    protected void makeLabelAccessible(JLabel argLabelToAccess) {
        argLabelToAccess.setFocusable(true);
        argLabelToAccess.requestFocus();
        argLabelToAccess.getAccessibleContext().setAccessibleName(argLabelToAccess.getText());
    }

    /**
     * Sets the status of the display in the footer.
     * 
     * @param statusText The status Text.
     */
    private void setDisplayStatus(String statusText) {
        // The two trailing spaces keep the status off the right edge of the footer border.
        _displayStatus.setText(statusText + "  ");
    }

    /**
     * Plugin tick update.
     */
    private void update() {
        if (_running) {
            try 
            {
                // The timeout is read again on each tick, so a context change takes effect on the
                // next tick.
                _ctxTimerTimeout = _contextConfigHelper.getContextCfgImpl(_displayManager.getCurrentDisplayContext()).getTimeout();

            } catch (NoClassDefFoundError e) {
                // Only NoClassDefFoundError is treated as "no timeout". Other failures propagate
                // to the caller.
                _ctxTimerTimeout = 0; // No timeout
            }
            // For example, with a timeout of 3, the count reaches 3 after three ticks, and the
            // fourth tick switches to MAIN_CONTEXT.
            if (_ctxTimerTimeout > 0 && _timerTimeout >= _ctxTimerTimeout) {
                // Inactivity timeout
                _timerTimeout = 0;
                _displayManager.requestChangeDisplayContext("MAIN_CONTEXT");
            }
            // This runs even right after a switch, so the count resumes at 1, not 0.
            _timerTimeout++;
        }
    }
}
