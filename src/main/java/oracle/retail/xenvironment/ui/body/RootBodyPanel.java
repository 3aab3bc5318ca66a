package oracle.retail.xenvironment.ui.body;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.XenvSplashScreen;
import oracle.retail.xenvironment.ui.context.IContextRegistrant;

/**
 * The root body panel. This is the top level body panel and handles
 * switching the main body panels.
 */
public class RootBodyPanel extends EnvPanel implements IContextRegistrant {
	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by context name. The same string is the card name in _centerPanel.
	 */
	private final Map<String, IMainBodyPanel> _bodyPanels = new HashMap<>();

	private final CardLayout _centerCardLayout = new CardLayout();
	private final EnvPanel _centerPanel = new EnvPanel(_centerCardLayout);

	/**
	 * A fluent builder for this class.
	 */
	public static class Builder {
		@Inject private MainBodyPanel _mainBodyPanel;
		@Inject private SystemInfoBodyPanel _systemInfoBodyPanel;
		@Inject private PlugInBodyPanel _plugInBodyPanel;
		@Inject private DisplayManager _displayManager;
		private XenvSplashScreen _splash;

		/**
		 * Constructs a builder.
		 */
		private Builder() {
			// default ctor to control instantiation
		}

		/**
		 * Constructs and returns a new {@link RootBodyPanel}.
		 *
		 * @return a <code>RootBodyPanel</code>
		 */
		public RootBodyPanel build() {
			// Throws NullPointerException if setSplashScreen was not called first.
			return new RootBodyPanel(this, Objects.requireNonNull(_splash));
		}

		/**
		 * Sets the {@link XenvSplashScreen} that is used to keep updated with the progress of startup.
		 *
		 * @param argSplashScreen a {@link XenvSplashScreen}
		 * @return this {@code Builder} object
		 */
		public Builder setSplashScreen(XenvSplashScreen argSplashScreen) {
			_splash = argSplashScreen;
			return this;
		}
	}

	/**
	 * Constructs the root body panel from the values held by the {@link Builder}.
	 * 
	 * @param argBuilder argument for parameters
	 * @param argSplash the splash screen updated with the startup progress
	 */
	private RootBodyPanel(Builder argBuilder, XenvSplashScreen argSplash) {
		super(new BorderLayout());

		argSplash.setDisplayStep(XenvSplashScreen.StartStep.ROOT_BODY_START);

		// Enrolled before any panel exists, so the notifyChangeContext call below brings the
		// panels in line with the current context.
		argBuilder._displayManager.enrollContextRegistrant(this);
		argSplash.setDisplayStep(XenvSplashScreen.StartStep.MAIN_BODY_PANEL);
		addBodyPanel("MAIN_CONTEXT", argBuilder._mainBodyPanel);
		argSplash.setDisplayStep(XenvSplashScreen.StartStep.SYS_INFO_PANEL);
		addBodyPanel("MAIN_SYSTEM_INFO_CONTEXT", argBuilder._systemInfoBodyPanel);
		argSplash.setDisplayStep(XenvSplashScreen.StartStep.PLUGINS_PANEL);
		addBodyPanel("MAIN_PLUGIN_CONTEXT", argBuilder._plugInBodyPanel);
		argSplash.setDisplayStep(XenvSplashScreen.StartStep.CENTER_PANEL);
		add(_centerPanel);

		// Activates the panel for the current context and shows its card. The others get false,
		// which is a no-op for an AbstractBodyPanel that is already inactive.
		notifyChangeContext(argBuilder._displayManager.getCurrentDisplayContext());
		argSplash.setDisplayStep(XenvSplashScreen.StartStep.BODY_DONE);
	}

	@Override
	public void notifyChangeContext(String requestedContext) {
		// Every registered panel is told, and only the one whose key equals the requested context
		// gets true. For an unknown context all become inactive and CardLayout.show leaves the
		// shown card unchanged.
		_bodyPanels.keySet().stream().forEach(thisType -> _bodyPanels.get(thisType).setActive(thisType.equals(requestedContext)));
		_centerCardLayout.show(_centerPanel, requestedContext);
	}

	private void addBodyPanel(String type, IMainBodyPanel panel) {
		_bodyPanels.put(type, panel);
		// The card name must equal the context key, because notifyChangeContext shows cards by
		// context name.
		_centerPanel.add( type, panel.getBodyPanel());
	}

}
