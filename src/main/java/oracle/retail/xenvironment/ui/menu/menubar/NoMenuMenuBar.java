/*
 * Gives a menu bar with only the disabled base menu, since passing false leaves out the separator
 * suffix and the File menu.
 */
package oracle.retail.xenvironment.ui.menu.menubar;

import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;

public class NoMenuMenuBar extends AbstractMenuBar {
    private static final long serialVersionUID = 1L;

    public NoMenuMenuBar(MenuHelper argMenuHelper, FontConfigHelper argFontConfigHelper) {
        super(argMenuHelper, argFontConfigHelper, false);
    }
}
