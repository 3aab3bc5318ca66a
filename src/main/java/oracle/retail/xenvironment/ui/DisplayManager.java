package oracle.retail.xenvironment.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.ui.context.ContextConfigHelper;
import oracle.retail.xenvironment.ui.context.IContextRegistrant;
import oracle.retail.xenvironment.ui.menu.MenuPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class DisplayManager.
 *
 */
public final class DisplayManager {
	private static final Logger LOG = LogManager.getLogger(DisplayManager.class);

	/**
	 * Stays null until the first context change runs.
	 */
	private String _currentDisplayContext = null;
	/**
	 * Registrants are notified in enrollment order. Duplicates are not filtered, so a registrant
	 * enrolled twice is notified twice.
	 */
	private final List<IContextRegistrant> _registrantList = Collections.synchronizedList(new ArrayList<IContextRegistrant>());
	private boolean _hotKeyEnabled = true;

	@Inject
	private ContextConfigHelper _contextConfigHelper;
	@Inject
	private MenuPanel _menuPanel;
	@Inject
	private XenvProperties _xenvironmentProperties;

	/**
	 * Instantiates a new display manager.
	 */
	private DisplayManager() {
		// Do nothing
	}

	public void enrollContextRegistrant(IContextRegistrant contextRegistrant) {
		_registrantList.add(contextRegistrant);
	}

	/**
	 * Gets the current display context.
	 *
	 * @return the current display context
	 */
	public String getCurrentDisplayContext() {
		return _currentDisplayContext;
	}

	/**
	 * Checks if is hot key enabled.
	 *
	 * @return true, if is hot key enabled
	 */
	public boolean isHotKeyEnabled() {
		return _hotKeyEnabled;
	}

	/**
	 * When "xstore-sco.disabled" is true, the menu comes from the requested context's own
	 * configuration; otherwise every context gets the MAIN_PLUGIN_CONTEXT menu.
	 */
	public void requestChangeDisplayContext(String requestedDisplayContext) {
		// set up all required contexts
		if(_xenvironmentProperties.bool("xstore-sco.disabled")) {
			requestChangeDisplayContext(requestedDisplayContext,
							_contextConfigHelper.getContextCfgImpl(requestedDisplayContext).getMenu());
		} else {
			requestChangeDisplayContext(requestedDisplayContext, "MAIN_PLUGIN_CONTEXT");
		}

	}

	public void requestChangeDisplayContext(String requestedDisplayContext, String requestedMenuContext) {
		// set up all required contexts
		_currentDisplayContext = requestedDisplayContext;
		_menuPanel.setMenuContext(requestedMenuContext);
		// The hot-key flag is replaced on every change by the new context's setting.
		_hotKeyEnabled = _contextConfigHelper.getContextCfgImpl(_currentDisplayContext).isHotKeyEnabled();
		// The size is read on each pass, so a registrant enrolled during notification is notified
		// in the same round.
		for (int i = 1; i <= _registrantList.size(); i++) {
			IContextRegistrant tempContextRegistrant = _registrantList.get(i - 1);
			tempContextRegistrant.notifyChangeContext(requestedDisplayContext);
		}
	}

	private void init() {
		LOG.info("Initializing Display Manager");
		requestChangeDisplayContext(_contextConfigHelper.getDefaultContext().getName());
		// Sets the flag again from the default context, after the change above already set it.
		setHotKeyEnabled(_contextConfigHelper.getDefaultContext().isHotKeyEnabled());
	}

	/**
	 * Sets the hot key enabled.
	 *
	 * @param argHotKeyEnabled
	 *            the new hot key enabled
	 */
	private void setHotKeyEnabled(boolean argHotKeyEnabled) {
		_hotKeyEnabled = argHotKeyEnabled;
	}

}
