package oracle.retail.xenvironment.ui.dialogs;

import java.awt.Dimension;

import oracle.retail.xenvironment.ui.config.AbstractPropertyConfig;

/**
 * Reads the dialog sizes from the xenv-ui-dialogs properties: <code>Dialog.Width</code>,
 * <code>Dialog.Height</code>, <code>DialogTouch.Width</code>, <code>DialogTouch.Height</code>,
 * <code>TaskList.Width</code> and <code>TaskList.Height</code>, in pixels. A missing value falls back
 * to the standard width of the dialogs and a height to match.
 */
public final class DialogCfgMgr extends AbstractPropertyConfig {

    /**
     * Made by Spring, which calls init.
     */
    private DialogCfgMgr() {
        // no-op
    }

    /**
     * @return the size of the standard dialogs
     */
    public Dimension getDialogSize() {
        return getSize("Dialog", XenvDialog.DIALOG_WIDTH_NORMAL, 336);
    }

    /**
     * @return the size of dialogs with on-screen keys (touch screen)
     */
    public Dimension getDialogTouchSize() {
        return getSize("DialogTouch", XenvDialog.DIALOG_WIDTH_WIDE, 640);
    }

    /**
     * @return the size of the task list dialog
     */
    public Dimension getTaskListSize() {
        return getSize("TaskList", XenvDialog.DIALOG_WIDTH_WIDE, 560);
    }

    @Override
    protected String getConfigFileBaseName() {
        return "xenv-ui-dialogs";
    }

    private Dimension getSize(String argName, int argWidth, int argHeight) {
        return new Dimension(getIntegerVal(argName + ".Width", argWidth), getIntegerVal(argName + ".Height", argHeight));
    }
}
