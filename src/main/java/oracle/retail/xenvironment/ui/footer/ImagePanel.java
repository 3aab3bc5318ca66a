package oracle.retail.xenvironment.ui.footer;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A transparent panel that paints its image stretched to its whole size. The panel is the image
 * observer, so an animated image keeps repainting it.
 */
class ImagePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final transient Image _image;

    ImagePanel(Image argImage) {
        _image = argImage;
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics argGraphics) {
        super.paintComponent(argGraphics);
        if (_image != null) {
            argGraphics.drawImage(_image, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
