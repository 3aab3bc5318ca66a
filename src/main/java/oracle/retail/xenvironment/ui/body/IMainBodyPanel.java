package oracle.retail.xenvironment.ui.body;

import javax.swing.JPanel;

/**
 * A body panel registered under a context name. Only the panel of the current context is set
 * active.
 */
public interface IMainBodyPanel {
	/**
	 * @return Return the panel for context.
	 */
	JPanel getBodyPanel();
	
	/**
	 * Called by {@link RootBodyPanel#notifyChangeContext(String)}.
	 * The implementation should use the value to start/stop/reset any status polling it does.
	 * 
	 * @param argActive true or false
	 */
	void  setActive(boolean argActive);
}
