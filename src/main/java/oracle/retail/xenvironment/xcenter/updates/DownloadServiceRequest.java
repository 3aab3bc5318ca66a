/*
 * Mutable request bean: its setters fill in the URL, destination, attempt count and retry pause
 * that DownloadServiceHandler reads through the interface getters.
 */
package oracle.retail.xenvironment.xcenter.updates;

import java.io.File;

public class DownloadServiceRequest implements IDownloadServiceRequest {

    private String _relativeUrl;
    /**
     * Milliseconds DownloadServiceHandler sleeps after each failed attempt, including the last
     * one.
     */
    private int _intervalBetweenRetriesInMillis;
    /**
     * Total attempts allowed; the handler stops once the attempt index reaches this value.
     */
    private int _numberOfRetries;
    private File _destinationFile;

    @Override
    public File getDestinationFile() {
        return _destinationFile;
    }

    @Override
    public int getIntervalBetweenRetriesInMillis() {
        return _intervalBetweenRetriesInMillis;
    }

    @Override
    public int getNumberOfRetries() {
        return _numberOfRetries;
    }

    @Override
    public String getRelativeUrl() {
        return _relativeUrl;
    }

    public void setDestinationFile(File argDestinationFile) {
        _destinationFile = argDestinationFile;
    }

    public void setIntervalBetweenRetriesInMillis(int argInterval) {
        _intervalBetweenRetriesInMillis = argInterval;
    }

    public void setNumberOfRetries(int argNumberOfRetries) {
        _numberOfRetries = argNumberOfRetries;
    }

    public void setRelativeUrl(String argRelative) {
        _relativeUrl = argRelative;
    }
}
