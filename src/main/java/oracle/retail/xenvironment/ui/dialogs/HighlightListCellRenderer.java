/*
 * Renders each list row as a panel filled by a custom label whose text is the one-based row
 * number, padded with spaces, followed by the item's string form. The renderer type given to the
 * constructor decides whether the value is cast to MenuKey or used as any object; any other type
 * logs a warning and shows only the number. Selection swaps the background and foreground colors,
 * and the inner label paints two filled rectangles before normal label painting.
 */
package oracle.retail.xenvironment.ui.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to render a highlighted entry in list dialogs.
 */
public class HighlightListCellRenderer implements ListCellRenderer<Object> {
    private static final Logger LOG = LogManager.getLogger();
    /**
     * One column and one row, both -1, so the label fills the whole panel.
     */
    private final double         _size[][] = { { -1 }, { -1 } };
    private final ListRendererType _listItemType;
    private final FontConfigHelper _fontConfigHelper;

    public HighlightListCellRenderer(ListRendererType argType,
                                     FontConfigHelper argFontConfigHelper) {
        _listItemType = argType;
        _fontConfigHelper = argFontConfigHelper;
    }

    /**
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
     *      java.lang.Object, int, boolean, boolean)
     */
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // A new label and panel are built on every call rather than reused.
        final ListColorJLabel menuItem = new ListColorJLabel();
        final JPanel menuPanel = new JPanel(new TableLayout(_size));

        menuItem.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MENUKEY_LISTITEM_LABEL));

        menuItem.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));

        String listItem = "";
        String keyVal = "";
        // Rows 1 to 9 get six spaces and rows from 10 get four, so one- and two-digit numbers line
        // up; index 0 gives "1      " and index 9 gives "10    ".
        if (index < 9) {
            listItem = ((index + 1) + "      ");
        } else {
            listItem = ((index + 1) + "    ");
        }
        if (ListRendererType.MENU_KEY_LIST_ITEM == _listItemType) {
            // A value that is not a MenuKey throws ClassCastException here.
            keyVal = ((MenuKey) value).toString();
        } else if (ListRendererType.STRING_LIST_ITEM == _listItemType) {
            keyVal = value.toString();
        } else {
            LOG.warn("unexpected type " + _listItemType);
        }
        listItem = listItem + keyVal;

        menuItem.setText(listItem);
        menuItem.setColor(Colors.BUTTON_DISABLED);
        menuItem.setBackground(isSelected ? Colors.TAB_SELECTED2 : Colors.WHITE);
        menuItem.setForeground(isSelected ? Colors.WHITE : Colors.BLACK);
        menuItem.setOpaque(true);
        menuPanel.add(menuItem, "0,0");
        // The accessible name is the item text without the row-number prefix.
        menuPanel.getAccessibleContext().setAccessibleName(keyVal);

        return menuPanel;
    }

    private static class ListColorJLabel extends JLabel {
        /** Serial version UID */
        private static final long serialVersionUID = -7080534109809566431L;
        private Color shadowColor;
        private Color textColor;

        @Override
        protected void paintComponent(Graphics g) {
            final int w = getWidth();
            final int h = getHeight();
            g.setColor(shadowColor);
            // The left tenth gets the darker shade, so a width of 200 gives a 20-pixel strip.
            g.fillRect(0, 0, w / 10, h);
            g.setColor(textColor);
            g.fillRect(w / 10, 0, w, h);
            super.paintComponent(g);
        }

        /**
         * Derives the darker shade from the base color that paintComponent uses.
         */
        private void setColor(Color c) {
            this.shadowColor = c.darker();
            this.textColor = c;
        }
    }
}
