/*
 * A footer label with white text placed before its icon with a 5-pixel gap. It reports its own UI
 * class ID, so the UIManager looks up the delegate registered under that key instead of the
 * standard label UI. The start and end colors are only stored and exposed through getters.
 */
package oracle.retail.xenvironment.ui.component;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import oracle.retail.xenvironment.ui.Colors;

public class EnvFooterColorLabel extends JLabel {

	private static final long serialVersionUID = 5292091707961147308L;

	public static final String UI_CLASS_ID = "EnvFooterColorLabelUI";

	private final Color _start;
	private final Color _end;

	public EnvFooterColorLabel(String argText, Icon argIcon, int argHorizontalAlign, Color argStart, Color argEnd) {
		super(argText, argIcon, argHorizontalAlign);
		setForeground(Colors.WHITE);
		setHorizontalAlignment(argHorizontalAlign);
		// LEADING follows the component orientation, so the text comes first in both directions.
		setHorizontalTextPosition(SwingConstants.LEADING);
		setIconTextGap(5);

		_start = argStart;
		_end = argEnd;
	}

	public Color getEnd() {
		return _end;
	}

	public Color getStart() {
		return _start;
	}

	@Override
	public String getUIClassID() {
		return UI_CLASS_ID;
	}

}
