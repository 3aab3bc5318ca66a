/*
 * Base panel that is transparent and never takes focus, and uses FlowLayout when no layout is
 * given.
 */
package oracle.retail.xenvironment.ui.component;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EnvPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public EnvPanel() {
		this(new FlowLayout());
	}

	public EnvPanel(LayoutManager layout) {
		super(layout);
		setFocusable(false);
		setOpaque(false);
	}

}
