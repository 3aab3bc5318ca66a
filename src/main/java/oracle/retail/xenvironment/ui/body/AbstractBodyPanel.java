package oracle.retail.xenvironment.ui.body;

import javax.inject.Inject;
import javax.swing.JPanel;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.context.ContextConfigHelper;
import oracle.retail.xenvironment.ui.task.ITimerTask;

public abstract class AbstractBodyPanel extends EnvPanel implements IMainBodyPanel, ITimerTask<String> {
	private static final long serialVersionUID = 6404473428734818112L;
	
	private JPanel _body = new JPanel();
	private boolean _isActive = false;

	private long _timeout = 0L;

	@Inject private ContextConfigHelper _contextConfigHelper;
	@Inject private DisplayManager _displayManager;

	/*
	 * Hide constructor
	 */
	protected AbstractBodyPanel() {
		super();
	}

	@Override
	public JPanel getBodyPanel() {
		return _body;
	}

	@Override
	public final void setActive(boolean argActive) {
		// setActiveImpl runs only on a real change, so repeated calls with the same value do
		// nothing.
		if (argActive != this._isActive) {
			this._isActive = argActive;
			setActiveImpl(argActive);
		}
	}

	@Override
	public void timerTaskUpdate(String argData) {
		// Counts timer ticks while active. With a context timeout of 3, ticks raise the counter 1,
		// 2, 3. The fourth tick finds 3 >= 3, resets it and requests MAIN_CONTEXT, then leaves it
		// at 1.
		if ("TIMER_TIMEOUT".equalsIgnoreCase(argData)) {
			if (_isActive) {
				int ctxTimerTimeout = 0;
				try {
					ctxTimerTimeout = _contextConfigHelper.getContextCfgImpl(_displayManager.getCurrentDisplayContext()).getTimeout();
				} catch (NoClassDefFoundError e) {
					// ignored; no timeout applies
				}
				// With no positive timeout the counter still grows, but the context never changes.
				if (ctxTimerTimeout > 0) {
					if (_timeout >= ctxTimerTimeout) {
						_timeout = 0L; // reset for next context.
						_displayManager.requestChangeDisplayContext("MAIN_CONTEXT");
					}
				}
				_timeout++;
			}
		}
	}
	
	protected JPanel body() {
		return _body;
	}
	
	protected boolean isActive() {
		return _isActive;
	}
	
	/**
	 * Called from {@link #setActive(boolean)} but only if the value is changed.
	 * <p>
	 * i.e. false to true or true to false.
	 * @param argActive new state for the panel
	 */
	protected abstract void setActiveImpl(boolean argActive);
}
