/*
 * A transparent panel that loads an image once from an XenvImage URL and draws it at its natural
 * size, placed by the panel's alignment values.
 */
package oracle.retail.xenvironment.ui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

import oracle.retail.xenvironment.ui.XenvImage;

public class EnvImagePanel extends EnvPanel {

	private static final long serialVersionUID = 1L;

	private final Image _image;

	public EnvImagePanel(XenvImage argImageFilePath) {
		super(new BorderLayout());
		_image = new ImageIcon(argImageFilePath.toURL()).getImage();
	}

	@Override
	public void paintComponent(Graphics g) {
		Dimension argSize = getSize();

		float alignmentX = getAlignmentX();
		// An alignment of 0 is treated as 0.5, so the image cannot be pinned to the left or top
		// edge. For example, a 200-wide panel with a 100-wide image gives x = 50.
		if (alignmentX == 0) {
			alignmentX = .5f;
		}

		// An image larger than the panel gives a negative offset, so it is cropped by the same
		// proportion on both sides.
		float x = (argSize.width - _image.getWidth(this)) * alignmentX;

		float alignmentY = getAlignmentY();
		if (alignmentY == 0) {
			alignmentY = .5f;
		}

		float y = (argSize.height - _image.getHeight(this)) * alignmentY;

		g.drawImage(_image, (int) x, (int) y, this);
	}
}
