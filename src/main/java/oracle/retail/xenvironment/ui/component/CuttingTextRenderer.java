package oracle.retail.xenvironment.ui.component;

import dtv.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

import oracle.retail.xenvironment.ui.IRenderer;
import oracle.retail.xenvironment.ui.RendererData;

/**
 * Draws one line of text in a rectangle, replacing its end with "..." when it is wider than the
 * rectangle less margins.
 */
public class CuttingTextRenderer implements IRenderer {

	private static final String DOTS = "...";

	/**
	 * color of text will be painted
	 */
	private final Color color_;

	/**
	 * font of text
	 */
	private final Font font_;

	/**
	 * where to paint
	 */
	private final Point position_;

	/**
	 * cache of current renderer's data. Replace old data with
	 * new data to do not pass data through parameters
	 */
	private RendererData rendererData_;

	/**
	 * cache bounds of string value of renderer's text data. Use field to do not
	 * copy rectangle
	 */
	private final Rectangle stringBounds_ = new Rectangle();

	public CuttingTextRenderer(Color color, Font font) {
		color_ = color;
		font_ = font;
		position_ = new Point();
	}

	/**
	 * Color and font of g are restored after drawing. Null data, a non-positive size or null text
	 * returns without drawing.
	 */
	@Override
	public void paint(Graphics g, Component c, RendererData data, int x, int y, int w, int h, Dimension canvasSize) {
		// small optimization
		if (data == null || w <= 0 || h <= 0) {
			return;
		}
		// cache old settings
		Color saveColor = g.getColor();
		Font saveFont = g.getFont();
		// Checked before color and font are set, so this return leaves g as it was.
		if (data.getText() == null) {
			return;
		}

		g.setColor(data.getColor() != null ? data.getColor() : color_);
		// Font order: the data font, then this renderer's font, then the font already on g.
		g.setFont(data.getFont() != null ? data.getFont() : font_ != null ? font_ : g.getFont());

		rendererData_ = data.createCopy();
		// position_ and stringBounds_ are fields reused on every call, so their values hold only
		// until the next paint.
		computeLocation(position_, g, c, x, y, w, h);

		// draw string
		g.drawString(StringUtils.nonNull(rendererData_.getText()), position_.x, position_.y);

		// restore old settings
		g.setColor(saveColor);
		g.setFont(saveFont);
	}

	/**
	 * computeLocation
	 * 
	 * @param position
	 *            - point to set location
	 * @param g
	 *            - graphics
	 * @param c
	 *            - component
	 * @param argX
	 *            - initial x
	 * @param argY
	 *            - initial y
	 * @param argW
	 *            - initial width
	 * @param argH
	 *            - initial height
	 */
	private void computeLocation(Point position, Graphics g, Component c, int argX, int argY, int argW, int argH) {
		// Only LEADING and TRAILING depend on orientation. A null component counts as
		// left-to-right.
		boolean orientationIsLeftToRight = true;

		if (c != null && !c.getComponentOrientation().isLeftToRight()) {
			orientationIsLeftToRight = false;
		}

		int x = argX;
		int y = argY;
		int w = argW;
		int h = argH;

		// Example: x=0 and w=100 with left margin 5 and right margin 10 give x=5 and w=85.
		if (rendererData_.getMargin() != null) {
			x += rendererData_.getMargin().left;
			y += rendererData_.getMargin().top;
			w -= rendererData_.getMargin().right + rendererData_.getMargin().left;
			h -= rendererData_.getMargin().bottom + rendererData_.getMargin().top;
		}

		int hTextPos = rendererData_.getHorizontalTextPosition();
		int vTextPos = rendererData_.getVerticalTextPosition();

		switch (rendererData_.getHorizontalTextPosition()) {
		case SwingConstants.LEADING:
			hTextPos = orientationIsLeftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
			break;
		case SwingConstants.TRAILING:
			hTextPos = orientationIsLeftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
			break;
		default:
			// do nothing
		}

		// Height is the ascent only, so vertical placement ignores descent.
		Rectangle bounds = getStringBounds(rendererData_.getText(), g);

		// change text if string with text is longer than
		// available width of canvas
		if (bounds.getWidth() > w) {
			rendererData_.setText(cutText(StringUtils.nonNull(rendererData_.getText()), w, g, bounds));
			bounds = getStringBounds(rendererData_.getText(), g);
		}

		switch (hTextPos) {
		case SwingConstants.CENTER:
			// Example: w=85 and text 45 wide give x offset 20.
			position.x = x + (int) Math.round((w - bounds.getWidth()) / 2.0);
			break;
		case SwingConstants.LEFT:
			position.x = x;
			break;
		case SwingConstants.RIGHT:
			position.x = x + (int) Math.round(w - bounds.getWidth());
			break;
		// Other values leave position.x as the previous paint left it.
		default:
			// nothing;
		}

		switch (vTextPos) {
		case SwingConstants.CENTER:
			// y is the baseline. Example: h=40 with ascent 12 gives y+26.
			position.y = y + (int) (Math.round(h + bounds.getHeight()) / 2.0);
			break;
		case SwingConstants.TOP:
			position.y = y + (int) Math.round(bounds.getHeight());
			break;
		case SwingConstants.BOTTOM:
			// The baseline sits on the bottom edge, so descenders fall below it.
			position.y = y + h;
			break;

		default:
			// do nothing
		}
	}

	/**
	 * Format the text to fit on the canvas, ending it with dots.
	 * 
	 * @param text
	 * @param availableWidth
	 * @param g
	 * @param currentBounds
	 * @return the shortened text
	 */
	private String cutText(String text, int availableWidth, Graphics g, Rectangle2D currentBounds) {
		// Uses the average character width, not each glyph's width. Example: 200 wide over 20
		// chars gives 10 each; with 100 available and dots 12 wide, 8 chars fit, then "...".
		double width = currentBounds.getWidth();
		double oneCharWidth = width / text.length();
		double dotsWidth = g.getFontMetrics().stringWidth(DOTS);
		double tempWidth = 0.0d;
		StringBuffer buff = new StringBuffer();
		int i = 0;
		while (tempWidth + oneCharWidth <= availableWidth - dotsWidth) {
			tempWidth += oneCharWidth;
			buff.append(text.charAt(i++));
		}
		buff.append(DOTS);
		return buff.toString();
	}

	/**
	 * Returns the shared stringBounds_, overwritten on every call.
	 */
	private Rectangle getStringBounds(String text, Graphics g) {
		int width = g.getFontMetrics().stringWidth(text);
		int height = Math.round(g.getFontMetrics().getLineMetrics(text, g).getAscent());
		stringBounds_.setBounds(0, 0, width, height);
		return stringBounds_;
	}

}
