/*
 * Refreshes the local config path properties file from Xcenter. Before that, when the mobile
 * properties file exists, it copies the mobile workstation range into local properties.
 * runAtomImpl bypasses all of this when no Xcenter connection is configured. Otherwise it opens a
 * ConfigPathUpdater on the config path file in the working directory, requests updates from
 * Xcenter and applies them for the store's retail location id. Try-with-resources closes the
 * updater, which writes the file whenever an update or a failure mark changed it.
 */
package oracle.retail.xenvironment.atoms.configpath;

import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.config.ConfigPathPropertySource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.IXcenterServices;
import oracle.retail.xenvironment.xcenter.configpath.ConfigPathUpdateServiceRequest;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Retrieves the store's config path from Xcenter and writes its contents to a properties file.
 */
public class RetrieveConfigPath extends Atom {
	private static final Logger LOG = LogManager.getLogger();
	public static final String MOBILE_PROPERTIES = "mobile_properties";
	public static final String WORKING_DIR = "working_dir";
	public static final String BACKUP_COUNT = "backup_count";

	@Inject private XenvConfig _xenvConfig;
	/**
	 * Local properties are read through _xenvProperties and written through
	 * _xenvironmentProperties; both are injected XenvProperties.
	 */
	@Inject private XenvProperties _xenvironmentProperties;
	@Inject private IXcenterServices _xcenterServices;
	@Inject private XenvProperties _xenvProperties;

	//----------------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ActionResult runAtomImpl() throws IOException {
		if (!XenvConfig.isXcenterConnectionConfigured()) {
			return ActionResult.bypass("Xcenter connection has not been configured.");
		}

		File mobilePropertiesFile = getMobilePropertiesFile();
		if (mobilePropertiesFile.exists()) {
			// The range sync runs before the Xcenter call and its IOException is not caught, so an
			// unreadable mobile file ends the atom before the config path file is opened; its
			// boolean result is not used here.
			syncMobileRegisterRange(mobilePropertiesFile);
		}

		File destinationFile = getConfigPathPropertiesFile();
		try (ConfigPathUpdater updater = new ConfigPathUpdater(destinationFile, getBackupCount())) {
			try {

				Properties updates = _xcenterServices.getConfigPathUpdates(ConfigPathUpdateServiceRequest
					.make(_xenvConfig));
				// The retail location id replaces each $STORE_NUMBER$ placeholder in the received
				// values.
				updater.update(updates, _xenvConfig.getRetailLocationId());
				return ActionResult.success(updater.isUpdated()
					? "Successfully updated " + destinationFile + "."
					: destinationFile + " did not need to be updated.");
			} catch (Exception ex) { // any exception here is reported as a warning, not a failure
				// markFailed sets the updated flag, so the close that follows still writes the
				// file, now carrying update.failed=true, and the result is a warning rather than a
				// failure.
				updater.markFailed();
				return ActionResult.warning("Unable to update " + destinationFile + ".", ex);
			}
		}
	}

	//----------------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateConfigs() {
		// Only working_dir is required; mobile_properties and backup_count fall back to defaults.
		assertSet(WORKING_DIR);
	}

	private int getBackupCount() {
		// Keeps 10 backups when backup_count is unset.
		return config().integer(BACKUP_COUNT, () -> 10);
	}

	private File getConfigPathPropertiesFile() {
		return new File(getWorkingDirectory(), ConfigPathPropertySource.CONFIG_PATH_PROPERTIES_FILE);
	}

	private File getMobilePropertiesFile() {
		return XenvFileUtils.toCanonicalFile(config().get(MOBILE_PROPERTIES,
			() -> "../xstore-mobile/xstore_mobile.properties"));
	}

	private File getWorkingDirectory() {
		return XenvFileUtils.toCanonicalFile(config().get(WORKING_DIR));
	}

	private boolean syncMobileRegisterRange(File mobilePropertiesFile) throws IOException {
		Properties mobileProperties = new Properties();
		try (InputStream in = FileUtils.getInputStream(mobilePropertiesFile)) {
			LOG.info("Loading " + mobilePropertiesFile);
			mobileProperties.load(in);
		}
		PropertiesConfiguration localProperties = _xenvProperties.readLocalProperties();

		// Insertion order keeps the start bound before the end bound in the log line.
		Map<XenvConfigKey<?>, String> changedLocalPropertiesValues = new LinkedHashMap<>();
		for (String property : Arrays.asList("xstore.location.mobile.workstationId.range.start",
			"xstore.location.mobile.workstationId.range.end")) {
			String trueValue = StringUtils.nonEmpty(mobileProperties.get(property));
			String localValue = localProperties.getString(property);
			// A bound counts as changed whenever the two values differ, including when only one
			// side has it, since Objects.equals accepts nulls.
			if (!Objects.equals(trueValue, localValue)) {
				changedLocalPropertiesValues.put(XenvConfigKey.valueOf(property), trueValue);
			}
		}

		if (changedLocalPropertiesValues.isEmpty()) {
			LOG.info("Mobile workstation range was already up to date in local.properties.");
			return false;
		} else {
			// All changed bounds are written to local properties in one call; the method returns
			// true only when something was written.
			_xenvironmentProperties.setLocalProperties(changedLocalPropertiesValues);
			LOG.info("Copied mobile workstation range " + changedLocalPropertiesValues + " to local.properties.");
			return true;
		}
	}
}
