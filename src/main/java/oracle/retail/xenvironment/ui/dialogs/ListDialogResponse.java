package oracle.retail.xenvironment.ui.dialogs;

/**
 * This type holds the response data from List Dialogs.
 * 
 * @param <T> The type to return
 */
public class ListDialogResponse<T> extends DialogResponse {
    /**
     * Stays null until setResponseObject is called.
     */
    private T _responseObject = null;

    /**
     * @return T The response object
     */
    public T getResponseObject() {
        return this._responseObject;
    }

    /**
     * @param argResponseObject The response object
     */
    public void setResponseObject(T argResponseObject) {
        this._responseObject = argResponseObject;
    }
}
