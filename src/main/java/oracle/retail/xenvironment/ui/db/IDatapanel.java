/*
 * Declares a panel's title, its plugin tab panel name and an updateData hook.
 */
package oracle.retail.xenvironment.ui.db;

public interface IDatapanel {

    public String getTitle();

    public String getPluginTabPanelName();

    public void updateData();

}
