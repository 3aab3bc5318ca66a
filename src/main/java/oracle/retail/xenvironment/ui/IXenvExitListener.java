package oracle.retail.xenvironment.ui;

/**
 * Receives the request to shut the application down.
 */
public interface IXenvExitListener {


    /**
     * Shuts down the app.
     */
    public void shutDown();

}
