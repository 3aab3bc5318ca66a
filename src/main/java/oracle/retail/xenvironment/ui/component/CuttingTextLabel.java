/*
 * A transparent panel that never takes focus and paints one line of title text through a
 * CuttingTextRenderer; the renderer shortens the text with trailing dots when it is wider than the
 * panel. The constructor fixes the color, font, alignments and margins, and setTitle changes the
 * text. Each paint builds a new RendererData from these fields and hands it to the renderer along
 * with the panel's full width and height.
 */
package oracle.retail.xenvironment.ui.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

import oracle.retail.xenvironment.ui.IRenderer;
import oracle.retail.xenvironment.ui.RendererData;

public class CuttingTextLabel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Insets margins_;

	private String title_ = "";

	private int horizontalAlignment_;

	private int verticalAlignment_;

	private IRenderer titleRenderer_ = null;

	public CuttingTextLabel(Color argColor, Font argFont, int argAlignment, int argVerticalAlignment, Insets argMargins) {
		setFocusable(false);
		setOpaque(false);
		setHorizontalAlignment(argAlignment);
		setVerticalAlignment(argVerticalAlignment);
		setMargins(argMargins);
		titleRenderer_ = new CuttingTextRenderer(argColor, argFont);
	}

	/**
	 * Paint the <code>JComponent</code>. Only the title is painted.
	 * 
	 * @param g
	 *            - graphics
	 */
	@Override
	public void paint(Graphics g) {
		// Overriding paint instead of paintComponent means no border or child components are
		// painted, and a null title paints nothing at all.
		if (title_ != null) {
			paintTitle(g);
		}
	}

	/**
	 * No repaint is requested here, so a new title shows only on the next paint.
	 */
	public void setTitle(String argTitle) {
		title_ = argTitle;
	}

	private int getHorizontalAlignment() {
		return horizontalAlignment_;
	}

	private Insets getMargins() {
		return margins_;
	}

	private String getTitle() {
		return title_;
	}

	private int getVerticalAlignment() {
		return verticalAlignment_;
	}

	/**
	 * Method for painting the title with the cutting text renderer.
	 * 
	 * @param g
	 */
	private void paintTitle(Graphics g) {
		int availableWidth = getWidth();

		RendererData data = new RendererData();
		data.setText(getTitle());
		data.setMargin(getMargins());
		data.setVerticalAlignment(getVerticalAlignment());
		// The same constant is used as both alignment and text position because the renderer
		// places text by the text-position values only.
		data.setVerticalTextPosition(getVerticalAlignment());
		data.setHorizontalAlignment(getHorizontalAlignment());
		data.setHorizontalTextPosition(getHorizontalAlignment());
		// The origin is 0,0 because the Graphics uses component coordinates, and the renderer
		// ignores the null canvas size.
		titleRenderer_.paint(g, this, data, 0, 0, availableWidth, getHeight(), null);
	}

	private void setHorizontalAlignment(int argHorizontalAlignment) {
		horizontalAlignment_ = argHorizontalAlignment;
	}

	private void setMargins(Insets argMargins) {
		margins_ = argMargins;
	}

	private void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment_ = verticalAlignment;
	}

}
