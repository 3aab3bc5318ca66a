package oracle.retail.xenvironment.ui.body;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.swing.JPanel;

import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.alerts.AlertsController;
import oracle.retail.xenvironment.ui.alerts.AlertsView;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.StopLightColorPanel;
import oracle.retail.xenvironment.ui.component.StopLightColorPanel.BGOption;
import oracle.retail.xenvironment.ui.focusbar.FocusBarController;
import oracle.retail.xenvironment.ui.infostatus.InfoController;
import info.clearthought.layout.TableLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main body is composed of the focus bar area and the system
 * messages area.
 */
public final class MainBodyPanel extends EnvPanel implements IMainBodyPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LogManager.getLogger(MainBodyPanel.class);

	@Inject private FocusBarController _focusBarController;
	@Inject private AlertsController _alertsController;
	@Inject private InfoController _infoController;

	private final StopLightColorPanel _focusBarFillerPanel = new StopLightColorPanel();

	/**
	 * Copy-on-write lets a listener be added while updateFocusbarBGMode iterates, without
	 * ConcurrentModificationException.
	 */
	private List<Consumer<BGOption>> _bgModeListeners = new CopyOnWriteArrayList<>();

	private BGOption _bgMode = BGOption.Grey;

	/**
     * Hidden constructor
     */
	private MainBodyPanel() {
		super(new TableLayout(new double[] {
		      14, .001, -1, .01, 2, 1, -1, .001, 14}, new double[] {
				.01, .02, .72, -1, .01 }));
	}

	/**
	 * Adds the alerts, focus bar and info views and registers the background mode listeners.
	 */
	@Override
	public JPanel getBodyPanel() {
		// Each call adds the views again and registers two more listeners. RootBodyPanel calls it
		// once, from addBodyPanel.
		add(_alertsController.getView(), "1,1,2,2,F,F");
		add(_focusBarController.getView(), "1,3,2,4,F,F");
		add(_focusBarFillerPanel,"2,3,2,4,F,F");
		add(_infoController.getView(), "5,1,7,4,F,F");

		registerModeListener(_focusBarFillerPanel::setMode);
		// While the alerts view is null the mode is skipped. The listener stays registered, so
		// later mode changes reach the view once it exists.
		registerModeListener(bgMode->{
			AlertsView view = _alertsController.getView();
			if (view == null) {
				// alerts view not available yet
				LOG.debug("not ready yet", new Throwable("STACK TRACE")); // NOPMD
			} else {
				view.setMode(bgMode);
			}
		});
		
		return this;
	}
	
	/**
	 * Adds the consumer and calls it with the current {@link BGOption}.
	 * 
	 * @param argListener never null
	 */
	public void registerModeListener(Consumer<StopLightColorPanel.BGOption> argListener) {
		_bgModeListeners.add(argListener);
		// Called immediately with the current mode, so a new listener starts in step. This runs on
		// the caller's thread.
		argListener.accept(_bgMode); 
	}

	/**
	 * This panel does no status polling, so activation has nothing to start or stop.
	 */
	@Override
	public void setActive(boolean argActive) {
		// ignore
	}
	/**
	 * Updates the background mode on the UI thread and notifies the listeners.
	 * 
	 * @param argBgMode
	 */
	public void setFocusbarBGMode(StopLightColorPanel.BGOption argBgMode) {
		UIHelper.invoke(()->updateFocusbarBGMode(argBgMode));
	}
	
	// This must be run in the UI thread.
	private void updateFocusbarBGMode(StopLightColorPanel.BGOption argMode) {
		LOG.debug("UpdateFocusbarBGMode: " + argMode);

		// Stored before notifying, so a listener registered afterwards receives the new mode.
		_bgMode =argMode;
		for (Consumer<StopLightColorPanel.BGOption> listener : _bgModeListeners) {
			listener.accept(argMode);
		}
	}
}
