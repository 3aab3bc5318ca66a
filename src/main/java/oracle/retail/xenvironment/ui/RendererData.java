package oracle.retail.xenvironment.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Shape;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class RendererData.
 *
 */
public class RendererData {

    private static final Logger LOG = LogManager.getLogger(RendererData.class);

    private String text_;
    private Font font_;
    private Icon icon_;
    private Image image_;
    private Color color_;
    private Paint paint_;
    private Shape shape_;
    private Insets margin_;

    /**
     * Alignments and text positions default to SwingConstants.CENTER; iconTextGap_ defaults to 0.
     */
    private int horizontalAlignment_ = SwingConstants.CENTER;
    private int horizontalTextPosition_ = SwingConstants.CENTER;
    private int verticalAlignment_ = SwingConstants.CENTER;
    private int verticalTextPosition_ = SwingConstants.CENTER;
    private int iconTextGap_;

    /**
     * Instantiates a new renderer data.
     */
    public RendererData() {
        // Logs every instance at debug, including each one made by createCopy.
        super();
        LOG.debug("Creating a {}.", RendererData.class.getName());
    }

    /**
     * Creates a copy of the renderer data.
     *
     * @return a new {@link RendererData} with all fields copied.
     */
    public RendererData createCopy() {
        // A shallow copy: Font, Icon, Image, Paint, Shape and Insets are shared by reference.
        // Insets has public mutable fields, so editing the copy's margin object also changes the
        // original.
        RendererData rd = new RendererData();
        rd.text_ = text_;
        rd.font_ = font_;
        rd.icon_ = icon_;
        rd.image_ = image_;
        rd.color_ = color_;
        rd.paint_ = paint_;
        rd.shape_ = shape_;

        rd.horizontalAlignment_ = horizontalAlignment_;
        rd.horizontalTextPosition_ = horizontalTextPosition_;
        rd.verticalAlignment_ = verticalAlignment_;
        rd.verticalTextPosition_ = verticalTextPosition_;
        rd.iconTextGap_ = iconTextGap_;

        rd.margin_ = margin_;

        return rd;
    }

    @Override
    public boolean equals(Object argObject) {
        // instanceof also rejects null and accepts subclasses.
        if (!(argObject instanceof RendererData)) {
            return false;
        }

        RendererData other = (RendererData) argObject;
        // paint_, margin_ and iconTextGap_ are not compared, so instances that differ only in
        // those are equal. hashCode uses the same field set, and the two lists must be changed
        // together.
        return Objects.equals(text_, other.text_)
                && Objects.equals(font_, other.font_)
                && Objects.equals(icon_, other.icon_)
                && Objects.equals(image_, other.image_)
                && Objects.equals(color_, other.color_)
                && Objects.equals(shape_, other.shape_)
                && Objects.equals(horizontalAlignment_, other.horizontalAlignment_)
                && Objects.equals(horizontalTextPosition_, other.horizontalTextPosition_)
                && Objects.equals(verticalAlignment_, other.verticalAlignment_)
                && Objects.equals(verticalTextPosition_, other.verticalTextPosition_);
    }

    /**
     * Gets the color.
     *
     * @return the color
     */
    public Color getColor() {
        return color_;
    }

    /**
     * Gets the font.
     *
     * @return the font
     */
    public Font getFont() {
        return font_;
    }

    /**
     * Gets the horizontal text position.
     *
     * @return the horizontal text position
     */
    public int getHorizontalTextPosition() {
        return horizontalTextPosition_;
    }

    /**
     * Gets the margin.
     *
     * @return the margin
     */
    public Insets getMargin() {
        return margin_;
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText() {
        return text_;
    }

    /**
     * Gets the vertical text position.
     *
     * @return the vertical text position
     */
    public int getVerticalTextPosition() {
        return verticalTextPosition_;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping equal objects at equal hashes.
        return Objects.hash(text_,
                            font_,
                            icon_,
                            image_,
                            color_,
                            shape_,
                            horizontalAlignment_,
                            horizontalTextPosition_,
                            verticalAlignment_,
                            verticalTextPosition_);
    }

    /**
     * Sets the horizontal alignment.
     *
     * @param horizontalAlignment the new horizontal alignment
     */
    public void setHorizontalAlignment(int horizontalAlignment) {
        // Any int is stored without a range check.
        horizontalAlignment_ = horizontalAlignment;
    }

    /**
     * Sets the horizontal text position.
     *
     * @param horizontalTextPosition the new horizontal text position
     */
    public void setHorizontalTextPosition(int horizontalTextPosition) {
        horizontalTextPosition_ = horizontalTextPosition;
    }

    /**
     * Sets the margin.
     *
     * @param margin the new margin
     */
    public void setMargin(Insets margin) {
        // Stores the caller's reference, so later changes to that Insets show up here.
        margin_ = margin;
    }

    /**
     * Sets the text.
     *
     * @param text the new text
     */
    public void setText(String text) {
        text_ = text;
    }

    /**
     * Sets the vertical alignment.
     *
     * @param verticalAlignment the new vertical alignment
     */
    public void setVerticalAlignment(int verticalAlignment) {
        verticalAlignment_ = verticalAlignment;
    }

    /**
     * Sets the vertical text position.
     *
     * @param verticalTextPosition the new vertical text position
     */
    public void setVerticalTextPosition(int verticalTextPosition) {
        verticalTextPosition_ = verticalTextPosition;
    }

}
