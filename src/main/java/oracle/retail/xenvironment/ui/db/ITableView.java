/*
 * AbstractDBTablePanel passes query rows to setDataModel, then calls reInitialize so the view is
 * rebuilt.
 */
package oracle.retail.xenvironment.ui.db;

public interface ITableView {

    public void setDataModel(Object[][] dataModel);

    public void reInitialize();

}
