/*
 * Runs the injected DataLoader against a given data directory. The data and archive locations are
 * first stored in the injected ConfigParameters, and load failures are logged rather than thrown.
 */
package oracle.retail.xenvironment.util;

import dtv.data2.dataloader.ConfigParameters;
import dtv.data2.dataloader.DataLoader;
import dtv.data2.dataloader.DataLoaderException;

import java.io.File;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class XenvDataLoaderUtils {

    private static final Logger LOG = LogManager.getLogger(XenvDataLoaderUtils.class);

    @Inject
    private DataLoader _dataLoader;

    @Inject
    private ConfigParameters _configParameters;

    public void runDataLoader(File argDataloaderDirectory, File argDataloaderDirectoryArchive, boolean argTrickle) {

        // Both paths are made absolute and set on the injected parameters object before run
        // receives it. The values stay on that instance after this method returns.
        _configParameters.setDataFileLocation(argDataloaderDirectory.getAbsolutePath());
        _configParameters.setArchivePath(argDataloaderDirectoryArchive.getAbsolutePath());

        try {
            _dataLoader.run(null, null, _configParameters, argTrickle);
        } catch (DataLoaderException ex) {
            LOG.error("Error triggering the DataLoader process", ex);
        }
    }

}
