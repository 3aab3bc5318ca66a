package oracle.retail.xenvironment.atoms.update;

import dtv.util.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to look for a JRE zip file in the source directory that matches the file filter and extract the latest one into the JRE staging_directory
 * if found, deleting the source files.
 */
public class StageJreUpdate extends Atom {

    /** The JRE source directory configuration parameter name. */
    public static final String SOURCE_DIRECTORY = "source_directory";
    /** The JRE staging directory configuration parameter name. */
    public final static String STAGING_DIRECTORY = "staging_directory";
    /** The JRE source filter configuration parameter name. */
    public final static String JRE_FILE_FILTER = "file_filter";

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Extract the JRE file and delete the source file if found.
     *
     * @return "prepared" or no items to install
     * @throws IOException on any error
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // Both directories are created up front so the listing and extraction work on existing
        // directories.
        FileUtils.forceMkdir(getStagingDirectory());
        FileUtils.forceMkdir(getSourceDirectory());

        // Reverse natural order of File compares path names as text, so the greatest name counts
        // as latest, e.g. "jre-8u2.zip" sorts ahead of "jre-8u10.zip".
        List<File> sourceFileList = Arrays.asList(dtv.util.FileUtils.getFileList(getSourceDirectory(), getJreFileFilter(), 0))
                .stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList());

        if (sourceFileList.isEmpty()) {
            return ActionResult.success("JRE update not found.");
        }

        File latestJreZipFile = sourceFileList.get(0);
        LOG.info("Extracting JRE [" + latestJreZipFile + "]");
        // Extraction comes before deletion, so a failed unzip leaves the zip in the source
        // directory.
        Zip.unzip(latestJreZipFile, getStagingDirectory());
        if (latestJreZipFile.exists()) {
            FileUtils.forceDelete(latestJreZipFile);
        }

        if (_xenvConfig.isLead()) {
            // Only the lead writes a tracker, named after the zip, e.g. "jre.zip.applyTrack".
            dtv.util.FileUtils.writeFile(new File(_xenvConfig.getMarkerDirectory(), latestJreZipFile.getName() + ".applyTrack"),
                    "This file is used to track the application status of JRE updates across restarts.");
        }

        // Older zips are deleted, not staged; the latest one is already gone, so exists() skips
        // it.
        for (File currentFile : sourceFileList) {
            if (currentFile.exists()) {
                LOG.warn("A prior JRE file [" + currentFile.getName() + "] still exists, deleting.");
                FileUtils.forceDelete(currentFile);
            }
        }

        // Runs on the whole staging directory, including items staged earlier.
        XenvFileUtils.renameDeploymentsToSortById(getStagingDirectory().toPath());

        return ActionResult.success("Prepared JRE update from [" + latestJreZipFile.getAbsolutePath() + "]");
    }

    /**
     * Validate configuration parameters.
     */
    @Override
    protected void validateConfigs() {
        assertSet(SOURCE_DIRECTORY);
        assertSet(STAGING_DIRECTORY);
        assertSet(JRE_FILE_FILTER);
    }

    private String getJreFileFilter() {
        return config().get(JRE_FILE_FILTER);
    }

    private File getSourceDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(SOURCE_DIRECTORY));
    }

    private File getStagingDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(STAGING_DIRECTORY));
    }

}
