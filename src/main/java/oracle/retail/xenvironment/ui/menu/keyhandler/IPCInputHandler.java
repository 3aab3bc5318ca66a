/*
 * Asks the user to type an IPC message in a prompt dialog and sends the entered text through the
 * IPC client helper with no parameters. A cancelled prompt does nothing, and an empty entry shows
 * a translated error acknowledgement instead of sending.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.dialogs.DialogResponse;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class IPCInputHandler.
 */
public class IPCInputHandler extends AbstractKeyHandler {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private MenuHelper _menuHelper;

    @Inject
    private IPCClientMessageHelper _ipcClientMessageHelper;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {

        DialogResponse dResponse = _menuHelper.promptEntryMessage("_runAtomPrompt");
        // Only the exact action type "CANCEL" counts as cancel; any other type, including null,
        // goes on to read the text.
        if (!"CANCEL".equals(dResponse.getMenuKeyActionType())) {
            String responseText = dResponse.getResponseText();
            // Null and "" are both treated as empty here.
            if (StringUtils.isEmpty(responseText)) {
                _menuHelper.promptAcknowledgeMessage(TranslationHelper.tr("_IPCPromptError"));
            } else {
                LOG.debug(responseText);
                _ipcClientMessageHelper.sendMessage(responseText, null);
            }
        }
    }
}
