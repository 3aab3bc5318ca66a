package oracle.retail.xenvironment.ui.config;

/**
 * Font enum representing the logical font families.
 *
 *
 */
public enum FontFamilyTypes
{
    /**
     * Serif fonts have a little tail on the top and bottom when drawing uppercase (I IIII)
     */
    SERIF,

    /**
     * Sans serif fonts have no tails on the ends of the strokes.
     */
    SANSSERIF,

    /**
     * Monospaced fonts have consistent character width to each other.
     */
    MONOSPACED,

    /**
     * Dialog is a sanserif font, narrow character spacing with regular stroke width.
     */
    DIALOG,

    /**
     * Dialog input look like typewriter-style so that a caret can be seen between characters.
     */
    DIALOGINPUT
}
