/*
 * Writes the current date and a newline to the file named by the required marker_file config.
 * createMarker takes the path as an argument and is package-visible. It catches a write failure
 * and returns it as an error result instead of throwing.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * Atom that writes the current date to a marker file.
 *
 */
public class CreateMarkerFile
    extends Atom
{
    public static final String MARKER_FILE = "marker_file";

    @Override
    protected ActionResult runAtomImpl()
    {
        return createMarker(getMarkerFile());
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(MARKER_FILE);
    }

    ActionResult createMarker(String argMarkerFile)
    {
        File markerFile = XenvFileUtils.toCanonicalFile(argMarkerFile);
        String message = new Date().toString() + "\n";

        try
        {
            FileUtils.writeFile(markerFile, message);
        }
        catch (IOException ex)
        {
            // The IOException becomes an error result that carries the exception, which is why
            // runAtomImpl declares no checked exception.
            return ActionResult.error("Failed writing file " + markerFile, ex);
        }

        return ActionResult.success(markerFile + " written successfully.");
    }

    private String getMarkerFile()
    {
        return config().get(MARKER_FILE);
    }
}
