package oracle.retail.xenvironment.ui.body;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.plugin.IPlugin;

public final class PlugInBodyPanel extends AbstractBodyPanel {
	private static final long serialVersionUID = -5552926801306555754L;
	
	private final JPanel _pPanel = new JPanel(new BorderLayout());

	private IPlugin _plugin;

	/** Hidden constructor */
	private PlugInBodyPanel() {
		JPanel body = body();
		body.setLayout(new TableLayout(new double[][] {
			{ .01, -1, .01},
			{ .01, 5,.01,-1, .01 }}));
		body.setOpaque(false);
		body.add(_pPanel, "1,3,f,f");
	}

	/**
	 * Gets the active plug-in
	 *
	 * @return the active plug-in
	 */
	public IPlugin getActivePlugin() {
		return _plugin;
	}

	/**
	 * Starts the plug-in and adds its root component to the <code>JPanel</code>.
	 *
	 * @param argPlugin the plug-in panel to set in the <code>JPanel</code>
	 */
	public void setPluginView(IPlugin argPlugin) {
		// The previous plug-in is stopped and its component is removed. stop() is also called
		// from setActiveImpl when the panel goes inactive.
		if (_plugin != null) {
			_plugin.stop();
		}
		_pPanel.removeAll();
		_plugin = argPlugin;
		// A null plug-in throws here, after removeAll, leaving the panel empty and _plugin null.
		_plugin.start();
		_pPanel.add(_plugin.getRootComponent(), BorderLayout.CENTER);
		_pPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	}

	@Override
	protected void setActiveImpl(boolean argActive) {
		// Starting happens in setPluginView, not on activation; going inactive stops the current
		// plug-in.
		if (!argActive && _plugin!=null) {
			_plugin.stop();
		}
	}
}
