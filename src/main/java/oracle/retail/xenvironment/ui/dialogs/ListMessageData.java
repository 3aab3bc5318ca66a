package oracle.retail.xenvironment.ui.dialogs;

/**
 * Data that can be shown in a list message
 */
public interface ListMessageData {

    /**
     * Gets the name to show in the message
     * 
     * @return String name
     */
    public String getName();
}
