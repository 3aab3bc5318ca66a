package oracle.retail.xenvironment.ui.dialogs;

/**
 * What a dialog returns: the action type of the key that closed it (for example
 * <code>CANCEL</code>, <code>NO</code> or a <code>PASSWORD_*</code> outcome) and, for entry
 * dialogs, the text typed.
 */
public class DialogResponse {

    private String _menuKeyActionType;
    private String _responseText;

    public String getMenuKeyActionType() {
        return _menuKeyActionType;
    }

    public void setMenuKeyActionType(String argMenuKeyActionType) {
        _menuKeyActionType = argMenuKeyActionType;
    }

    public String getResponseText() {
        return _responseText;
    }

    public void setResponseText(String argResponseText) {
        _responseText = argResponseText;
    }
}
