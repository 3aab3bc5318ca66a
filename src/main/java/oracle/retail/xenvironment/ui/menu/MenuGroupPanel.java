package oracle.retail.xenvironment.ui.menu;

import java.awt.Graphics;

import oracle.retail.xenvironment.ui.component.EnvPanel;
import info.clearthought.layout.TableLayout;

/**
 * Container of menu keys
 */
public class MenuGroupPanel extends EnvPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Create the group panel
     *
     * @param argLayout
     */
    public MenuGroupPanel(final TableLayout argLayout) {
        super(argLayout);
    }

    /**
     * Paints nothing.
     */
    @Override
    public final void paintComponent(final Graphics argGraphics) {
    }
}
