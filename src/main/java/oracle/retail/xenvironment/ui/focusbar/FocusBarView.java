/*
 * A Swing panel that holds a FocusbarPanel in the centre of a BorderLayout and passes the
 * controller's prompts on to it through UIHelper.invoke.
 */
package oracle.retail.xenvironment.ui.focusbar;

import java.awt.BorderLayout;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.component.EnvPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FocusBarView extends EnvPanel
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(FocusBarView.class);
    /** DI variables */
    @Inject
    private FocusbarPanel _focusbarPanel;

    private FocusBarView() {
        super(new BorderLayout());
    }

    protected void setPrompt(PromptData data) {
        if (data == null) {
            // A null prompt is logged with a stack trace to show the caller, and the panel is not
            // touched. FocusbarPanel.setPrompt reads fields of its argument.
            LOG.warn("null prompt specified", new Throwable("STACK TRACE"));
        } else {
            LOG.debug(() -> "Focusbar View: " + data);
            // The panel update is wrapped in a lambda and passed to UIHelper.invoke instead of
            // being called directly.
            UIHelper.invoke(()-> _focusbarPanel.setPrompt(data));
        }
    }

    private void init() {
        add(_focusbarPanel, BorderLayout.CENTER);
    }
}
