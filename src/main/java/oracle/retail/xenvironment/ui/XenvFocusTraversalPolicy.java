package oracle.retail.xenvironment.ui;

import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.retail.xenvironment.ui.component.MJLabel;
import oracle.retail.xenvironment.ui.infostatus.SlidingTabContainer;
import oracle.retail.xenvironment.ui.menu.EnvButton;

/**
 *  This class defines a custom Focus Traversal Policy which defines the tab order for the Xenvironment application
 *
 */
public class XenvFocusTraversalPolicy extends ContainerOrderFocusTraversalPolicy {
    private DisplayManager _displayManager;

    private static final long serialVersionUID = 841360267486529130L;

    /**
     * Constructor for XenvFocusTraversalPolicy.
     *
     * @param displayManager
     */
    public XenvFocusTraversalPolicy(DisplayManager displayManager) {
        _displayManager = displayManager;
    }

    /**
     * Indicates whether the component can take focus in the current display context.
     *
     * @param c
     * @return true if the component is a focusable control for the current context
     */
    private boolean isControl(Component c) {

        // The context is read on every call, so the accepted component types follow context
        // changes without replacing the policy; it must not be null.
        if (_displayManager.getCurrentDisplayContext().equals("MAIN_PLUGIN_CONTEXT")) {
            return ((c instanceof EnvButton) || (c instanceof JTextField));
        } else if (_displayManager.getCurrentDisplayContext().equals("MAIN_SYSTEM_INFO_CONTEXT")) {
            return ((c instanceof EnvButton) || (c instanceof JTextArea) || (c instanceof MJLabel));
        } else {
            return ((c instanceof EnvButton) || (c instanceof SlidingTabContainer));
        }
    }

    /**
     * @see java.awt.ContainerOrderFocusTraversalPolicy#accept(Component)
     */
    @Override
    protected boolean accept(Component aComponent) {

        // Narrows the container-order policy: a component must pass the base checks and also be a
        // control type for the current context.
        return super.accept(aComponent) && isControl(aComponent);
    }

}
