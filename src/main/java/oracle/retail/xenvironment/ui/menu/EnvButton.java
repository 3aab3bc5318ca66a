package oracle.retail.xenvironment.ui.menu;

import dtv.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.JButton;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.Translatable;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;

/**
 * Button implementation used in menu interfaces. Rendering code for optimal look
 * and feel is contained here.
 * 
 */
public class EnvButton extends JButton {

    private static final long serialVersionUID = 1L;
    /**
     * Fills the whole button with its state color, then restores the previous color so the label
     * drawn afterwards does not take the fill color.
     */
    private static BiConsumer<EnvButton, Graphics> DEFAULT_RENDERER = (b, g) -> {
        Dimension d = b.getSize();
        Color c = g.getColor();

        g.setColor(b.getUpdatedColor());
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(c);
    };

    private final BiConsumer<EnvButton, Graphics> _renderer;
    private final Translatable _labelTrans;
    private final boolean _touchKey;
    private final FontConfigHelper _fontConfigHelper;

    private AttributedString _labelText;

    /**
     * Constructor intended to be used via {@link Builder} only.
     * 
     * @param argRenderer render method implementation
     * @param argLabelText button text
     * @param argTouch touch screen mode?
     * @param argFontConfigHelper font configuration for the button label
     */
    private EnvButton(BiConsumer<EnvButton, Graphics> argRenderer, Translatable argLabelText, boolean argTouch, FontConfigHelper argFontConfigHelper) {
        _fontConfigHelper = argFontConfigHelper;
        _touchKey = argTouch;
        setBorderPainted(false);
        // A null label becomes an empty key, which paintComponent later draws as a single space.
        _labelTrans = argLabelText == null ? new Translatable("") : argLabelText;
        _renderer = argRenderer;
        // Not opaque, so Swing skips its own background fill; the renderer paints the background
        // or image instead.
        setOpaque(false);
        setForeground(Colors.WHITE);
        setMargin(new Insets(0, 0, 0, 0));
        setFocusable(false);
        getAccessibleContext().setAccessibleName(_labelTrans.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintComponent(Graphics g) {
        // The renderer runs before the label so the text lands on top of the fill or image.
        super.paintComponent(g);
        _renderer.accept(this, g);

        // Built once on first paint and cached; a later change of language or font configuration
        // is not picked up by this button.
        if (_labelText == null) {
            String translated = TranslationHelper.tr(_labelTrans.getKey());
            // An empty translation becomes a space because AttributedString rejects attributes on
            // zero-length text.
            String nonEmpty = StringUtils.isEmpty(translated) ? " " : translated;
            _labelText = new AttributedString(nonEmpty, getFontAttributes(_touchKey));
        }

        AttributedCharacterIterator text = _labelText.getIterator();
        int paragraphStart = text.getBeginIndex();
        int paragraphEnd = text.getEndIndex();
        Graphics2D g2d = (Graphics2D) g;
        // Created on every paint since it depends on this Graphics' font render context.
        LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, g2d.getFontRenderContext());
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        Dimension size = getSize();
        float formatWidth = size.width;

        lineMeasurer.setPosition(paragraphStart);
        float drawPosY = 0;
        // wrap the label into lines fitting the button width
        while (lineMeasurer.getPosition() < paragraphEnd) {
            TextLayout layout = lineMeasurer.nextLayout(formatWidth);
            // The baseline moves down by the line's ascent; touch mode pins it at 9 instead.
            drawPosY += layout.getAscent();
            if (_touchKey) {
                drawPosY = 9;
            }

            // Left-to-right lines start at x = 4 + 1 = 5. Right-to-left lines are right-aligned to
            // the button width before the same 1-pixel shift.
            float drawPosX = layout.isLeftToRight() ? 4 : formatWidth - layout.getAdvance();
            drawPosX += 1;
            // Text is drawn 5 pixels below the computed baseline, e.g. at y = 14 in touch mode.
            layout.draw(g2d, drawPosX, drawPosY + 5);
            drawPosY += layout.getDescent() + layout.getLeading();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActionCommand(String argActionCommand) {
        super.setActionCommand(argActionCommand);
        // argActionCommand must not be null. The NO_ACTION match is case-sensitive, and any other
        // non-empty value re-enables the key.
        if (argActionCommand.isEmpty() || "NO_ACTION".equals(argActionCommand)) {
            // Disable the key if the action command is empty
            setEnabled(false);
        }
        else {
            setEnabled(true);
        }
    }

    private Map<TextAttribute, ?> getFontAttributes(boolean argTouch) {
        // Only the configured font's size is used, with bold weight. Its family and style are not
        // carried into the label attributes.
        Font font = _fontConfigHelper.getFont(argTouch ? FontNameTypes.XENV_MENUKEY_TOUCH_KEY_FUNCTION : FontNameTypes.XENV_MENUKEY_KEY_FUNCTION);
        Map<TextAttribute, Float> map = new HashMap<TextAttribute, Float>();
        map.put(TextAttribute.SIZE, (float) font.getSize());
        map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);

        return map;
    }

    private Color getUpdatedColor() {
        // Pressed, rollover or focus all show the pressed color; the disabled color appears only
        // when the button is idle. The constructor makes the button unfocusable.
        if (!getModel().isPressed() && !getModel().isRollover() && !isFocusOwner()) {
            if (!getModel().isEnabled()) {
                return Colors.BUTTON_DISABLED;
            }
            return Colors.BUTTON_NORMAL;
        }
        return Colors.BUTTON_PRESSED;
    }

    /**
     * Builder responsible for creating suitable {@link EnvButton} instances depending on corresponding configuration.
     */
    static class Builder {
        private final FontConfigHelper _fontConfigHelper;

        /**
         * Without setImage the button gets the solid state-color background.
         */
        private BiConsumer<EnvButton, Graphics> _renderer = DEFAULT_RENDERER;
        private Translatable _labelText;
        private boolean _touch;

        /**
         * Constructor.
         * 
         * @param argFontConfigHelper font configuration for the button label
         */
        Builder(FontConfigHelper argFontConfigHelper){
            _fontConfigHelper = argFontConfigHelper;
        }

        /**
         * Constructor.
         * 
         * @param argFontConfigHelper font configuration for the button label
         * @param argLabelText content key to obtain translated button label
         */
        Builder(FontConfigHelper argFontConfigHelper, Translatable argLabelText) {
            _fontConfigHelper = argFontConfigHelper;
            _labelText = argLabelText;
        }

        /**
         * Constructs a new <code>EnvButton</code> suitable to be used in menu interfaces.
         * 
         * @return a new <code>EnvButton</code>
         */
        EnvButton build() {
            return new EnvButton(_renderer, _labelText, _touch, _fontConfigHelper);
        }

        /**
         * Sets the image to be displayed in the button.
         * 
         * @param argImage the image to be displayed
         * @return this builder instance for chaining
         */
        Builder setImage(XenvImage argImage) {
            // Null restores the solid background. An image replaces the state-color fill entirely,
            // so pressed and disabled states are not shown by color.
            _renderer = argImage == null ? DEFAULT_RENDERER : new ImageRenderer(argImage.toImage());
            return this;
        }

        /**
         * Configures the touch screen mode for properly displaying menu buttons on touch screen.
         * 
         * @param argTouch touch screen mode?
         * @return this builder instance for chaining
         */
        Builder setTouch(boolean argTouch) {
            _touch = argTouch;
            return this;
        }
    }

    private static class ImageRenderer implements BiConsumer<EnvButton, Graphics> {
        private final Image _image;

        private ImageRenderer(Image argImage) {
            _image = argImage;
        }

        @Override
        public void accept(EnvButton b, Graphics g) {
            Dimension d = b.getSize();
            // This centers the image: a 32x32 image on a 100x60 button is drawn at 34, 14.
            int x = (d.width - _image.getWidth(b)) / 2;
            int y = (d.height - _image.getHeight(b)) / 2;
            // The button is passed as image observer so it repaints when image data arrives.
            g.drawImage(_image, x, y, b);
        }
    }
}
