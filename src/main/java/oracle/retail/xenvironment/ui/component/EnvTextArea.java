/*
 * A read-only text area that highlights the whole line under the caret when it gains focus and
 * after each Up or Down key release, so a keyboard user can step through the lines. Both listeners
 * call selectCurrentTextLine, which maps the caret offset to its line and selects that line's
 * range.
 */
package oracle.retail.xenvironment.ui.component;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import oracle.retail.xenvironment.ui.Colors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnvTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger(EnvTextArea.class);

	public EnvTextArea() {
		setEditable(false);
		setSelectedTextColor(Colors.WHITE);
		setSelectionColor(Colors.TAB_SELECTED2);
		getAccessibleContext().setAccessibleName(getText());
		addKeyListener(new MyKeyListener());
		addFocusListener(new MyFocusListener());
	}

	private void selectCurrentTextLine(JTextArea argTextArea) {
		try {
			// Get current line position
			int pos = argTextArea.getCaretPosition();
			int rownum = argTextArea.getLineOfOffset(pos);
			int selectionStart = argTextArea.getLineStartOffset(rownum);
			int selectionEnd = argTextArea.getLineEndOffset(rownum);
			// Subtracting one keeps the line's newline out of the selection. For example, with
			// "ab\ncd" and the caret at 1, the line spans 0 to 3 and the range 0 to 2 ("ab") is
			// selected.
			argTextArea.select(selectionStart, selectionEnd - 1);
		} catch (BadLocationException ex) {
			// Only a message is logged, without the stack trace, and the selection stays as it
			// was.
			LOG.error("Error highlighting the line in text area");
		}
	}

	private class MyFocusListener extends FocusAdapter {
		@Override
		public void focusGained(FocusEvent e) {
			selectCurrentTextLine((JTextArea) e.getSource());
		}
	}

	private class MyKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// Key release is used so the caret has already moved to the new line before the
			// selection is made.
			if ((e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_DOWN)) {
				JTextArea textArea = (JTextArea) e.getSource();
				selectCurrentTextLine(textArea);
			}
		}
	}

}
