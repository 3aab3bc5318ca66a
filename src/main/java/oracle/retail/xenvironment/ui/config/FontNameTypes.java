package oracle.retail.xenvironment.ui.config;

/**
 * An enum constant type defining the names of the fonts.
 *
 *
 */
public enum FontNameTypes
{
    /**
     * Used for all cell text, this font only applies to small screens.
     */
    XENV_SMALL,

    /**
     * Used for all cell text, this font only applies to medium screens.
     */
    XENV_MEDIUM,

    /**
     * Used for all cell text, this font only applies to large screens.
     */
    XENV_LARGE,

    /**
     * Used for error cell text, this font only applies to large screens.
     */
    XENV_LARGER,

    /**
     * Used for error cell text, this font only applies to xtra large screens.
     */
    XENV_XTRA_LARGE,

    /**
     * Used for footer, this font only applies to large text only screens.
     */
    XENV_FOOTER,

    /**
     * Used for footer, this font only applies to large text only screens.
     */
    XENV_FOOTER_BOLD,

    /**
     * Used for menu key label, this font only applies to touch-enabled screens.
     */
    XENV_MENUKEY_KEY_LABEL,

    /**
     * Used for menu key function, this font only applies to touch-enabled screens.
     */
    XENV_MENUKEY_KEY_FUNCTION,

    /**
     * Used for menu item labels, this font only applies to touch-enabled screens.
     */
    XENV_MENUITEM_LABEL,

    /**
     * Used for menu item labels, this font only applies to touch-enabled screens.
     */
    XENV_MENUKEY_TOUCH_KEY_LABEL,

    /**
     * Used for menu item labels, this font only applies to touch-enabled screens.
     */
    XENV_MENUKEY_TOUCH_KEY_FUNCTION,

    /**
     * Used for menu item labels, this font only applies to touch-enabled screens.
     */
    XENV_MENUITEM_TOUCH_LABEL,

    /**
     * Used for dialog title, this font only applies to small text only screens.
     */
    XENV_DIALOG_TITLE,

    /**
     * Used for Dialogs, this font only applies to small text only screens.
     */
    XENV_DIALOG,

    /**
     * Used for Dialogs input, this font only applies to small text only screens.
     */
    XENV_DIALOG_INPUT,

    /**
     * Used for Alert dialog title, this font only applies to small text only screens.
     */
    XENV_ALERT_TITLE,

    /**
     * Used for Alert dialog count, this font only applies to small text only screens.
     */
    XENV_ALERT_COUNT,

    /**
     * Used for Alert dialog main message, this font only applies to small text only screens.
     */
    XENV_ALERT_MAINMSG,

    /**
     * Used for Alert dialog sub message, this font only applies to small text only screens.
     */
    XENV_ALERT_SUBMSG,

    /**
     * Used for FocusBar message titles, this font only applies to small text only screens.
     */
    XENV_FOCUSBAR_TITLE,

    /**
     * Used for FocusBar message input, this font only applies to small text only screens.
     */
    XENV_FOCUSBAR_INPUT,

    /**
     * Used for FocusBar message main message, this font only applies to small text only screens.
     */
    XENV_FOCUSBAR_MAINMSG,

    /**
     * Used for Details 'Show Proc List' widget
     */
    XENV_PROC_LIST,

    /**
     * Used for PLUGIN Cell Items. (Small Font)
     */
    XENV_PLUGIN_SMALL,

    /**
     * Used for PLUGIN Cell Items. (Small Bold Font)
     */
    XENV_PLUGIN_SMALLBOLD,

    /**
     * Used for PLUGIN cell items. (Medium Font)
     */
    XENV_PLUGIN_MEDIUM,

    /**
     * Used for PLUGIN Cell Items. (Large Font)
     */
    XENV_PLUGIN_LARGE,

    /**
     * Used for PLUGIN Cell Items. (Large Larger Font)
     */
    XENV_PLUGIN_LARGER,

    /**
     * Used for PLUGIN Cell Items. (Xtra Large Font)
     */
    XENV_PLUGIN_XTRA_LARGE,

    /**
     * Used for PLUGIN utilities
     */
    XENV_PLUGIN_UTILS,

    /**
     * used for Configure Version Dialog title.
     */
    XENV_VERSION_DIALOG_TITLE,

    /**
     * used for system default font.
     */
    XENVCFG_NORMAL,

    /**
     * Used for footer notification message, this font only applies to large text only screens.
     */
    XENV_FOOTER_NOTIFY, 

    /**
     * Used for menu key list item label, this font only applies to touch-enabled screens.
     */
    XENV_MENUKEY_LISTITEM_LABEL,
    
    /**
     * Used when creating tasks
     */
    XENV_TASK_LIST_HEADER,
    
    /**
     * Used for rows in TaskListPopupPanel
     */
    XENV_TASK_LIST_ROW,
    
    /**
     * Used for registration status label
     */
    XENV_REGSTAT_LABEL,
    
    /**
     * Used for registration status label value
     */
    XENV_REGSTAT_VALUE;
}
