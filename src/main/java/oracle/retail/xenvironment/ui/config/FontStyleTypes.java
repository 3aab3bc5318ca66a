package oracle.retail.xenvironment.ui.config;

import java.awt.Font;

/**
 * An enum defining and aligning font styles in Java.
 *
 *
 */
public enum FontStyleTypes
{
    /**
     * Font has thicker strokes all over.
     */
    BOLD,

    /**
     * Font has no changes, same regular width strokes for all letters.
     */
    PLAIN,

    /**
     * Font properties are italicized for the font. Most often some shearing happens to the characters.
     */
    ITALIC;

    /**
     * Matches the exact upper-case constant name, e.g. "ITALIC" gives Font.ITALIC, while "bold",
     * null or unknown text all give Font.PLAIN.
     */
    protected static int toJavaFontStyle(String s)
    {
        try
        {
            switch (valueOf(s))
            {
                case BOLD:
                    return Font.BOLD;
                case ITALIC:
                    return Font.ITALIC;
                default:
                    return Font.PLAIN;
            }
        }
        catch (NullPointerException | IllegalArgumentException e)
        {
            // hide it so no exception needs to catch/throw
        }
        return Font.PLAIN;
    }
}
