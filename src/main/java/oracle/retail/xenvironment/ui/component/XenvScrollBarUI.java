/*
 * A scroll bar look with custom thumb and track colors, whose two arrow buttons are both built by
 * one helper that gives them a grey background.
 */
package oracle.retail.xenvironment.ui.component;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

import oracle.retail.xenvironment.ui.Colors;

public class XenvScrollBarUI extends BasicScrollBarUI {

	@Override
	protected void configureScrollBarColors() {
		thumbColor = Colors.SCROLL_BG_BLUE;
		trackColor = Colors.APP_BG_GREY;
	}

	@Override
	protected JButton createDecreaseButton(int argOrientation) {
		return createXenvScrollButton(argOrientation);
	}

	@Override
	protected JButton createIncreaseButton(int argOrientation) {
		return createXenvScrollButton(argOrientation);
	}

	private JButton createXenvScrollButton(int argOrientation) {
		// The arrow direction comes from the orientation argument, so the decrease factory still
		// gives correctly pointing arrows for both buttons.
		final JButton button = super.createDecreaseButton(argOrientation);
		button.setBackground(Colors.APP_BG_GREY);
		return button;
	}
}
