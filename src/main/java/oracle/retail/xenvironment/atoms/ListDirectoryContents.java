package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.FileInfo;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lists the contents of a directory to a destination.
 */
public class ListDirectoryContents extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    public static final String DIRECTORY = "directory";
    public static final String DESTINATION = "destination";

    /**
     * Gets the OutputStream for the destination file.
     */
    protected OutputStream getOutputStream() throws IOException {
        File destination = getDestination();
        // The parent folder must exist before the stream is opened. forceMkdir creates missing
        // ancestors and throws IOException if it cannot.
        File targetDirectory = getDestination().getParentFile();

        // make sure the target directory exists before we start writing:
        if (!targetDirectory.isDirectory()) {
            FileUtils.forceMkdir(targetDirectory);
            LOG.info(() -> "Created destination directory " + targetDirectory);
        }

        return dtv.util.FileUtils.getOutputStream(destination);
    }

    /**
     * Returns a successful result to indicate that the file listing has been completed.
     */
    protected ActionResult getSuccessResponse() throws IOException {
        return ActionResult.success("Wrote directory contents of '" + getDirectory() + "' to '" + getDestination() + "'.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        File directory = getDirectory();

        // A missing directory counts as success, and no destination file is written.
        if (!directory.isDirectory()) {
            return ActionResult.success("Nothing to do: '" + getDirectory() + "' is non-existant as a directory.");
        }

        FileInfo files = FileInfo.forDirectory(directory);

        // try-with-resources closes the file even when writeJson throws, so the handle is not left
        // open.
        try (OutputStream os = getOutputStream()) {
            FileInfo.writeJson(files, os);
        }

        return getSuccessResponse();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(DIRECTORY);
        assertSet(DESTINATION);
    }

    /**
     * Gets the destination name.
     */
    private File getDestination() {
        return XenvFileUtils.toCanonicalFile(config().get(DESTINATION));
    }

    /**
     * Gets the directory name.
     */
    private File getDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(DIRECTORY));
    }
}
