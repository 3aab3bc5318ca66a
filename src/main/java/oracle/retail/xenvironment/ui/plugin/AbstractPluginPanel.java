/*
 * Declares an abstract JPanel base with a protected no-argument constructor and no added
 * behaviour.
 */
package oracle.retail.xenvironment.ui.plugin;

import javax.swing.JPanel;

public abstract class AbstractPluginPanel extends JPanel {
    private static final long serialVersionUID = -6591953659845870971L;

    protected AbstractPluginPanel() {}
}
