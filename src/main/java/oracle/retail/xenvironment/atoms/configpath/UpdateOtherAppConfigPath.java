/*
 * Copies the base feature list and the store and workstation override entries from one directory's
 * config path properties file into a named properties file in another directory. runAtomImpl
 * returns success without touching anything when the source file is absent. Otherwise
 * readFilteredPropertiesToCopy loads the source with loadProperties and keeps only the entries
 * accepted by includeConfigPathEntry. A ConfigPathUpdater then merges them into the destination
 * and writes it on close if anything changed.
 */
package oracle.retail.xenvironment.atoms.configpath;

import dtv.util.FileUtils;
import dtv.util.config.ConfigException;
import dtv.util.config.ConfigPathPropertySource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;

public class UpdateOtherAppConfigPath extends Atom {
    public static final String SOURCE ="source";
    public static final String DESTINATION ="destination";
    public static final String INCLUDE_MOBILE = "include_mobile_properties";
    public static final String BACKUP_COUNT = "backup_count";
    public static final String DESTINATION_FILE_NAME = "destination_file_name";
    
    @Inject
    private XenvConfig _xenvConfig;
    
    //----------------------------------------------------------------------------------
    static private Properties loadProperties(File f) throws IOException {
        // A plain Properties load; try-with-resources closes the stream even when loading fails.
        Properties props = new Properties();

        try (InputStream in = FileUtils.getInputStream(f)) {
            props.load(in);
        }
        
        return props;
    }

    //----------------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
		if (!getSourceFile().exists()) {
			// A missing source is reported as success, and the destination is left as it is.
			return ActionResult.success(getSourceFile() + " does not exist.");
		}
		// The source is read before the updater is opened, so an IOException here leaves the
		// destination untouched.
		Properties outbound = readFilteredPropertiesToCopy();
		File destinationFile = getDestinationFile();
		
		try (ConfigPathUpdater update = new ConfigPathUpdater(destinationFile, getBackupCount())) {
			// Destination override keys absent from the copied set are removed, but an existing
			// base.features entry stays when the source lacks it, because only the override
			// prefixes are pruned; $STORE_NUMBER$ placeholders become the retail location id.
			update.update(outbound, _xenvConfig.getRetailLocationId());
			return ActionResult.success(update.isUpdated()
				? "Successfully updated " + destinationFile + "."
				: destinationFile + " did not need to be updated.");

		}
	}
    //----------------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() throws ConfigException {
        // The source directory, destination directory and destination file name are required;
        // backup_count is optional.
        assertSet(SOURCE);
        assertSet(DESTINATION);
        assertSet(DESTINATION_FILE_NAME);
    }

    //----------------------------------------------------------------------------------
    private int getBackupCount() {
        // Passes 0 as the backup count to ConfigPathUpdater when backup_count is unset.
        return config().integer(BACKUP_COUNT, () -> 0);
    }

    //----------------------------------------------------------------------------------
    private File getDestinationFile() {
        return new File(XenvFileUtils.toCanonicalFile(config().get(DESTINATION)), config().get(DESTINATION_FILE_NAME));
    }
    
    //----------------------------------------------------------------------------------
    private File getSourceFile() {
        // Only the directory comes from the configuration; the file name is always the config path
        // properties file name.
        return new File(XenvFileUtils.toCanonicalFile(config().get(SOURCE)), ConfigPathPropertySource.CONFIG_PATH_PROPERTIES_FILE);
    }

    //----------------------------------------------------------------------------------
    private boolean includeConfigPathEntry(String argKey) {
        // Example: xstore.config.path.base.features and xstore.config.path.overrides.store.101 are
        // kept, while xstore.config.path.base.other is dropped.
        if ("xstore.config.path.base.features".equals(argKey)) {
            return true;
        } else if (argKey.startsWith("xstore.config.path.overrides.workstation.") ||
                   argKey.startsWith("xstore.config.path.overrides.store.")) {
            return true;
        }
        
        return false;
    }

    //----------------------------------------------------------------------------------
    private Properties readFilteredPropertiesToCopy() throws IOException {
        final Properties outbound = new Properties();
        loadProperties(getSourceFile())
            .entrySet()
            .stream()
            .filter((final Map.Entry<Object, Object> entry) -> includeConfigPathEntry(entry.getKey().toString()))
            .forEach(e -> outbound.put(e.getKey(), e.getValue()));
        return outbound;
    }
}
