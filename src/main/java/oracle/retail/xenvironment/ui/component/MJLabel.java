/*
 * A JLabel that wraps its text in HTML with a left, center or right tag matching its own stored
 * horizontal alignment, so that alignment applies inside the HTML-rendered text. setText and
 * setHorizontalAlignment both rebuild the displayed string through updateText, and the getter
 * returns the locally stored value instead of JLabel's.
 */
package oracle.retail.xenvironment.ui.component;

import javax.swing.JLabel;

public class MJLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	// set through setText() while the JLabel constructor runs, so no initializer
	private String _labelText;
	private int _horizontalAlignment;

	public MJLabel() {
	}

	/**
	 * @param text
	 *            java.lang.String
	 */
	public MJLabel(String text) {
		super(text);
	}

	/**
	 * @param text
	 *            java.lang.String
	 * @param horizontalAlignment
	 *            int
	 */
	public MJLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	/**
	 * The JLabel constructors call these overrides, so the base label's own alignment property is
	 * never set.
	 */
	@Override
	public int getHorizontalAlignment() {
		return _horizontalAlignment;
	}

	@Override
	public void setHorizontalAlignment(int horizontalAlignment) {
		_horizontalAlignment = horizontalAlignment;
		updateText();
	}

	@Override
	public void setText(String text) {
		_labelText = text;
		updateText();
	}

	private void updateText() {
		String alignStart = "";
		String alignEnd = "";
		if (getHorizontalAlignment() == LEFT) {
			alignStart = "<left>";
			alignEnd = "</left>";
		} else if (getHorizontalAlignment() == CENTER) {
			alignStart = "<center>";
			alignEnd = "</center>";
		} else if (getHorizontalAlignment() == RIGHT) {
			alignStart = "<right>";
			alignEnd = "</right>";
		}

		// With RIGHT, setText("Total") gives "<html><right>Total</right></html>". The field starts
		// at 0, which equals CENTER, while LEADING or TRAILING add no alignment tags.
		super.setText("<html>" + alignStart + _labelText + alignEnd + "</html>");
	}

}
