/*
 * Waits until none of the configured marker paths exists, through the AbstractWait polling loop.
 * Each round the paths still present are collected by absolute path and set as the waiting
 * message, e.g. "Markers still present: [/x/a, /x/b]", which the loop logs before sleeping.
 */
package oracle.retail.xenvironment.atoms.wait;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.retail.xenvironment.util.XenvFileUtils;

public class WaitForMarkerFileRemoval extends AbstractWait
{

    public static final String MARKERS = "markers";

    @Override
    protected boolean isDone()
    {
        List<String> existingMarkers = new ArrayList<>();
        for (String marker : getMarkers())
        {
            File markerFile = XenvFileUtils.toCanonicalFile(marker);
            if (markerFile.exists())
            {
                existingMarkers.add(markerFile.getAbsolutePath());
            }
        }
        if (existingMarkers.isEmpty() == false)
        {
            String plural = existingMarkers.size() == 1 ? "Marker" : "Markers";
            setCurrentWaitingMessage(plural + " still present: " + existingMarkers);
            return (false);
        }
        else
        {
            return (true);
        }
    }

    @Override
    protected void validateConfigs()
    {
        super.validateConfigs();
        assertSet(MARKERS);
    }

    private String[] getMarkers()
    {
        return (config().array(MARKERS));
    }

}
