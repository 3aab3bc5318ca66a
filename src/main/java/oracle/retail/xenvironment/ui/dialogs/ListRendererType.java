package oracle.retail.xenvironment.ui.dialogs;

/**
 * Defines the list renderer types.
 */
public enum ListRendererType {
    /**
     * HighlightListCellRenderer casts values to MenuKey for MENU_KEY_LIST_ITEM, so list contents
     * must match the chosen type.
     */
    MENU_KEY_LIST_ITEM, STRING_LIST_ITEM;
}
