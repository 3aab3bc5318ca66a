/*
 * Contract for an object that supplies its user interface as a Swing panel.
 */
package oracle.retail.xenvironment.ui.plugin;

import javax.swing.JPanel;

public interface IPluginView {
	JPanel getView();
}
