/*
 * Holds the shared java.awt.Color constants for the UI, so screens and renderers read each color
 * from one place instead of building their own. Every value is a public static final field set
 * once when the class loads. Several fields reuse others, and the private constructor keeps the
 * class from being instantiated.
 */
package oracle.retail.xenvironment.ui;

import java.awt.Color;

/**
 * Colors presents a central location to manage commonly used colors.
 */
public final class Colors {

    /**
     * These two are the AWT color constants under local names, not new Color objects.
     */
    public static final Color WHITE = java.awt.Color.WHITE;
    public static final Color BLACK = java.awt.Color.BLACK;
    /**
     * Each three-argument Color takes red, green and blue from 0 to 255, written in hex here, and
     * is fully opaque.
     */
    public static final Color REDWOOD_DARK_TEXT = new Color(0x31, 0x2D, 0x2A);
    /**
     * Its components match REDWOOD_DARK_TEXT and APPS_ICON_BACKGROUND, so equals between them is
     * true even though each is a separate instance.
     */
    public static final Color REDWOOD_RED = new Color(0x31, 0x2D, 0x2A);
    public static final Color LIGHT_GREEN = new Color(0xB3, 0xCE, 0xAE);
    public static final Color LIGHT_GREY = new Color(0xF5, 0xF5, 0xF5);
    public static final Color LIGHT_GREY2 = new Color(0xE0, 0xDB, 0xCA);
    public static final Color MEDIUM_GREY = new Color(0xDD, 0xDD, 0xDD);
    
    public static final Color HALF_GREY = new Color(0x70, 0x70, 0x70);
    /**
     * Alpha runs from 0 (transparent) to 255 (opaque), so 200 leaves the button colors about 78%
     * opaque (200 / 255 ≈ 0.78).
     */
    private static final int BUTTON_ALPHA = 200;
    /**
     * Same red, green and blue as REDWOOD_RED, but the alpha of 200 makes Color.equals false
     * between the two, because equals compares alpha too.
     */
    public static final Color BUTTON_NORMAL = new Color(0x31, 0x2D, 0x2A, BUTTON_ALPHA);
    public static final Color BUTTON_DISABLED = new Color(0xB8, 0xB8, 0xB8, BUTTON_ALPHA);
    public static final Color BUTTON_PRESSED = new Color(0x67, 0x60, 0x5B, BUTTON_ALPHA);
    public static final Color BUTTON_IMAGE_BG = new Color(0xAA, 0xE8, 0x98);
    public static final Color APPS_ICON_BACKGROUND = new Color(0x31, 0x2D, 0x2A);
    public static final Color DARK_GRADIENT_START = new Color(0x1F, 0x2F, 0x98);
    /**
     * 0x7 is the same value as 0x07.
     */
    public static final Color CONTOUR = new Color(0x7, 0x47, 0xa1);
    public static final Color LIGHT_GRADIENT_END = new Color(0x7b, 0xd5, 0xf5);

    public static final Color TAB_SELECTED1 = new Color(0x3e, 0x48, 0x5b);
    public static final Color TAB_SELECTED2 = new Color(0x1f, 0x4b, 0x70);

    /**
     * "final static" means the same as "static final" in the fields above.
     */
    public final static Color BG_RED = new Color(0xf8, 0xe8, 0xe6);
    public final static Color BG_GREEN = new Color(0xEB, 0xF4, 0xEB);
    public final static Color BG_GREY = new Color(0xde, 0xd4, 0xb8);
    public final static Color PROMPT_GREY = new Color(0x79, 0x72, 0x6d);
    public final static Color BG_YELLOW = new Color(0xfe, 0xf7, 0xe7);
    public final static Color PROMPT_RED = new Color(0xbe, 0x00, 0x00);
    public final static Color PROMPT_GREEN = new Color(0x38, 0x93, 0x38);
    public final static Color PROMPT_YELLOW = new Color(0xf2, 0xaf, 0x15);

    /**
     * Same components as PROMPT_GREY.
     */
    public static final Color DIALOG_HEADER_BGCOLOR = new Color(0x79, 0x72, 0x6d);
    /**
     * Same components as APP_BG_GREY.
     */
    public static final Color DIALOG_BGCOLOR = new Color(0xee, 0xee, 0xee);
    public static final Color DIALOG_TITLE_FGCOLOR = new Color(0xfa, 0xfa, 0xfa);

    public static final Color DIVIDER_HIGHLIGHT = new Color(0xaa, 0xaa, 0xaa);
    public static final Color DIVIDER = new Color(0xcd, 0xcd, 0xcd);
    
    /**
     * In each numbered pair, the second color has the higher value in its main channel; for red,
     * 0x9e (158) against 0xc0 (192).
     */
    public static final Color GRADIANT_RED1 = new Color(0x9e, 0x00, 0x00);
    public static final Color GRADIANT_RED2 = new Color(0xc0, 0x00, 0x00);
    public static final Color GRADIANT_GREEN1 = new Color(0x00, 0x77, 0x00);
    public static final Color GRADIANT_GREEN2 = new Color(0x00, 0x90, 0x00);
    public static final Color GRADIANT_YELLOW1 = new Color(0xd3, 0xb8, 0x00);
    public static final Color GRADIANT_YELLOW2 = new Color(0xff, 0xde, 0x00);

    /* this colors are used with appUl style */
    public static final Color APP_BG_GREEN = new Color(0xcd, 0xf2, 0xcd);
    public static final Color APP_BG_GREY = new Color(0xee, 0xee, 0xee);
    public static final Color APP_BG_RED = new Color(0xf2, 0xcd, 0xcd);
    public static final Color APP_BG_YELLOW = new Color(0xfc, 0xf2, 0x96);

    /* this colors are used for the scroll buttons on the scroll panels */
    public static final Color SCROLL_BG_BLUE = new Color(0x1d, 0x4C, 0x74);

    /* this colors are used for the splitpane tab background */
    public static final Color SPLITPANE_TAB_BG_BLUE = new Color(0x08, 0x2e, 0x4e);

    /* this colors are used for a selected splitpane tab background on that blue*/
    public static final Color SPLITPANE_TAB_SELECTED_BG_BLUE = new Color(0x07, 0x2a, 0x65);

    /* this colors are used for a translucent pane */
    public static final Color TRANSLUCENT_PANE_BLUE = new Color(0x87, 0xCE, 0xFA);

    /* this colors are used for the progress bar */
    public static final Color PROGRESS_BAR_BG = Colors.LIGHT_GREY;
    /**
     * The three progress-bar fields copy earlier constants. Static fields are set top to bottom,
     * so a referenced field must be declared above, or it is still null when read.
     */
    public static final Color PROGRESS_BAR_FILL = Colors.REDWOOD_RED;
    public static final Color PROGRESS_BAR_TEXT = Colors.REDWOOD_DARK_TEXT;

    /**
     * Private, so Colors is never instantiated and serves only as a holder of constants.
     */
    private Colors() {
        /* none */
    }
}
