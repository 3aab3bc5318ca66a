package oracle.retail.xenvironment.config;

import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;

import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A helper class that updates the disk file and memory value at the same time so no key gets left out.
 */
public class PropertyFileUpdater implements AutoCloseable {

    private static final Logger LOG = LogManager.getLogger();

    private final File _propertyFile;

    private final PropertiesConfiguration _properties;

    private final BiConsumer<String, String> _inMemoryUpdater;

    /**
     * Set by any setProperty call that changes a value; close() writes the file only when it is
     * set.
     */
    private boolean _dirty;

    /**
     * Creates a new instance, reading an existing properties file off disk so as to not lose data that already exists.
     *
     * @param argFile
     *            property file to update
     * @param argInMemoryUpdater
     *            for any property changes, a useful callback to update memory as well as the disk file
     *
     * @throws IOException
     *             when the file cannot be loaded
     */
    public PropertyFileUpdater(final File argFile, final BiConsumer<String, String> argInMemoryUpdater)
            throws IOException {
        _propertyFile = argFile;
        // getString and containsKey read this snapshot taken at construction, not the live file.
        _properties = XenvFileUtils.loadProperties(_propertyFile);
        _inMemoryUpdater = argInMemoryUpdater;
    }

    @Override
    public void close() throws IOException {
        // Use in try-with-resources. Without close(), updates reach memory but never the disk.
        if (_dirty) {
            XenvFileUtils.writeProperties(_propertyFile, _properties);
        } else {
            LOG.info("No values needed to be updated in {}.", _propertyFile);
        }
    }

    /**
     * Determines if the property file on disk includes the passed property key.
     */
    public boolean containsKey(String argKey) {
        return _properties.containsKey(argKey);
    }

    /**
     * Fetches an existing property as a string from <em>the file on disk</em>.
     *
     * @param argKey
     *            property key
     * @param argDefault
     *            what to return when no such setting exists in the file
     *
     * @return string or numeric value of something cached from disk
     */
    public String getString(final String argKey, final String argDefault) {
        return _properties.getString(argKey, argDefault);
    }

    /**
     * Updates a property <em>in the file on disk and in memory</em> if it does not already have the passed value.
     *
     * @param argKey
     *            property key
     * @param argValue
     *            string or numeric value
     *
     * @return {@code true} if an update was made, {@code false} otherwise
     */
    public boolean setProperty(final String argKey, final String argValue) {
        String currentValue = _properties.getString(argKey);
        // Values compare as plain strings, so "1" and "01" differ and trigger a write.
        if (currentValue == null || !currentValue.equals(argValue)) {
            LOG.info("Updating system configuration value for {}", argKey);
            _properties.setProperty(argKey, argValue);
            // The in-memory callback runs at once, before the file is written in close(). If that
            // write fails, memory and disk disagree.
            _inMemoryUpdater.accept(argKey, argValue);
            _dirty = true;
            return true;
        }
        return false;
    }

}
