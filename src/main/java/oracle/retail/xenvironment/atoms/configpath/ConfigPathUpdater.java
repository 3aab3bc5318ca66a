package oracle.retail.xenvironment.atoms.configpath;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages updates to a config path properties file.
 */
public class ConfigPathUpdater implements AutoCloseable {
	//------------------------------------------------------------------------------
	// Class variables
	//------------------------------------------------------------------------------
	private static final Logger LOG = LogManager.getLogger();
	private static final String PROP_UPDATE_FAILED = "update.failed";
	private static final String PROP_LAST_SUCCESSFUL_UPDATE = "last.updated.date";
	private static final String FILE_COMMENTS =
		"The contents of this file are machine-generated. The values were retrieved from Xcenter and represent the " +
			"store personality that is defined there for this store.\nNO MANUAL CHANGES SHOULD BE MADE TO THIS FILE.";
	private static final String STORE_SPECIFIC_ELEMENT_PLACEHOLDER = "$STORE_NUMBER$";

	//------------------------------------------------------------------------------
	// Instance variables
	//------------------------------------------------------------------------------
	private final File _file;
	private final int _numberOfBackups;
	private final PropertiesConfiguration _properties;
	private boolean _updated;

	/**
	 * A missing or unreadable file gives an empty configuration. The read error is logged, not
	 * thrown, so any later write holds only the new content.
	 */
	private static PropertiesConfiguration loadConfigPathProperties(File argFile) {
		if (argFile.exists()) {
			try {
				return XenvFileUtils.loadProperties(argFile);
			} catch (IOException ex) {
				LOG.error("An I/O exception occurred attempting to load " + argFile.getAbsolutePath(), ex);
			}
		}
		return new PropertiesConfiguration();
	}

	//------------------------------------------------------------------------------
	/**
	 * Constructs a new <code>ConfigPathUpdater</code>
	 *
	 * @param argFile                       to hold the config path properties
	 * @param argNumberOfBackups            to keep of used-to-be updated property files
	 */
	public ConfigPathUpdater(File argFile, int argNumberOfBackups) {
		_file = argFile;
		_numberOfBackups = argNumberOfBackups;
		_properties = loadConfigPathProperties(argFile);
	}

	//------------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
		// Nothing is written unless update or markFailed changed something, so an unchanged file
		// is neither rotated nor restamped.
		if (isUpdated()) {
			try {
				// Rotation happens before the write, so the previous contents are kept as a
				// backup.
				XenvFileUtils.rotateFiles(_file, _numberOfBackups);
				_properties.setHeader(FILE_COMMENTS);
				_properties.clearProperty(PROP_LAST_SUCCESSFUL_UPDATE);
				_properties.setProperty(PROP_LAST_SUCCESSFUL_UPDATE,
					DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now()));
				XenvFileUtils.writeProperties(_file, _properties);
			} catch (IOException ex) {
				// Write failures are only logged, so close never throws.
				LOG.error("An I/O exception occurred writing updates to " + _file, ex);
			}
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * Tells whether the contents have been changed in any way
	 *
	 * @return true if changed; false otherwise
	 */
	public boolean isUpdated() {
		return _updated;
	}

	//------------------------------------------------------------------------------
	/**
	 * Marks the config path update as failing.
	 */
	public void markFailed() {
		// Setting the flag makes close write the file even when no property changed.
		_properties.setProperty(PROP_UPDATE_FAILED, "true");
		_updated = true;
	}

	//------------------------------------------------------------------------------
	/**
	 * Updates properties in the config path
	 *
	 * @param argUpdatedProperties contains key/value pairs to update
	 * @param argStoreNumber       in case of placeholder values inside the file
	 */
	public void update(Properties argUpdatedProperties, int argStoreNumber) {
		// Each update starts by clearing any failure flag left by an earlier run.
		_properties.clearProperty(PROP_UPDATE_FAILED);

		// Remove key/value pairs not contained in the latest set of properties
		Iterator<String> it = _properties.getKeys();
		while (it.hasNext()) {
			String key = it.next();
			// Only override keys are pruned. Other keys, such as the base features or the status
			// keys, stay even when absent from the input.
			if ((key.startsWith("xstore.config.path.overrides.workstation.")
				|| key.startsWith("xstore.config.path.overrides.store."))
				&& !argUpdatedProperties.containsKey(key)) {
				it.remove();
				LOG.info("Removed " + key);
				_updated = true;
			}
		}

		// Add or update key/value pairs; keep track of any changes made
		for (Map.Entry<Object, Object> property : argUpdatedProperties.entrySet()) {
			String key = property.getKey().toString();
			// The placeholder is replaced before the comparison. For example, "s/$STORE_NUMBER$"
			// with store 105 gives "s/105".
			String value = property.getValue().toString().replace(STORE_SPECIFIC_ELEMENT_PLACEHOLDER,
				String.valueOf(argStoreNumber));
			if (_properties.containsKey(key)) {
				// Equal values are skipped, so an unchanged input leaves the file unwritten.
				if (_properties.getProperty(key).equals(value)) {
					continue;
				}
			}

			_properties.setProperty(key, value);
			LOG.info("Updated " + key);
			_updated = true;
		}
	}

}
