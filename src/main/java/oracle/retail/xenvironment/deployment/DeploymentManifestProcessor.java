/*
 * Fetches the update archive through _services.getUpdates as one in-memory zip and walks its
 * entries in archive order while holding the deployment-data lock. An entry whose name starts with
 * DeploymentConfig has its timeout, retry, and download settings copied into local properties. An
 * entry whose name starts with DeploymentManifest is checked against a per-deployment marker file.
 * If that deployment has not been seen, its updates are merged into the persisted deployment map,
 * saved, and reported through the event queue. The load, save and marker steps all run on the
 * thread that took the lock, which the persistence methods require.
 */
package oracle.retail.xenvironment.deployment;

import dtv.util.jaxb.JaxbHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.xcenter.IXcenterServices;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;
import oracle.retail.xenvironment.xcenter.updates.UpdatesServiceRequest;
import oracle.retail.xstore.deployment.config.Configuration;
import oracle.retail.xstore.deployment.config.DeploymentConfig;
import oracle.retail.xstore.deployment.manifest.DeploymentManifest;
import oracle.retail.xstore.deployment.manifest.Update;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * When provided a downloaded Zip file, break it apart into individual components.
 */
public class DeploymentManifestProcessor
{
    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private XcenterEventQueue _eventQueue;
    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private XenvProperties _xenvironmentProperties;
    @Inject
    private XcenterEventLogMessageFactory _eventLogMessageFactory;
    @Inject
    private IXcenterServices _services;
    @Inject
    private MarkerHelper _markerHelper;
    /**
     * Its load and save throw IllegalStateException unless the calling thread holds the static
     * lock from DeploymentFileMapPersistence.lock().
     */
    @Inject
    private DeploymentFileMapPersistence _deploymentFileMapPersistence;

    /**
     * Downloads and processes the deployment manifest.
     * @throws IOException
     *             if there was a problem reading the file contents.
     */
    public void processDeploymentManifest()
        throws IOException
    {
        // Holding the lock across the whole loop is what lets the load and save inside
        // logAndStoreDeploymentManifestData pass their lock check. Closing the Closeable releases
        // the lock even when reading the zip throws.
        try (Closeable ignored = DeploymentFileMapPersistence.lock())
        {
            // The request is built from the configuration and the current time, and the whole
            // response is held in memory before parsing.
            byte[] deploymentZipFileBytes = _services.getUpdates(new UpdatesServiceRequest(_xenvConfig, new Date()));
            try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(deploymentZipFileBytes)))
            {
                ZipEntry entry;
                // Entries are handled in the order they appear in the archive, so a config entry
                // placed before a manifest entry takes effect first.
                while ((entry = zipInputStream.getNextEntry()) != null)
                {
                    // Parse and save failures are caught inside the handlers, so only read errors
                    // from the stream end this loop early.
                    processEntry(zipInputStream, entry);
                }
            }
        }
    }

    /**
     * Returns true only when the marker already existed. Otherwise it writes a new marker; if that
     * write fails, the error is logged and it still returns false, so the manifest is processed
     * anyway.
     */
    private boolean createMarkerFileIfNotFound(long deploymentId)
    {

        boolean markerFileExists = false;
        File markerFile = _markerHelper.getMarkerWhenDeploymentFound(deploymentId);
        if (markerFile.exists())
        {
            LOG.info("Marker file for DeploymentId: " + deploymentId + "already exists ");
            markerFileExists = true;
        }
        else
        {
            LOG.info("Creating marker file for deployment ID: " + deploymentId);
            try
            {
                _markerHelper.writeMarker(markerFile);
            }
            catch (IOException ex)
            {
                LOG.error("Exception occured while creating marker file.", ex);
            }

        }
        return markerFileExists;
    }

    /**
     * ZipInputStream reports end of stream at the end of the current entry, so this copies only
     * that entry's bytes.
     */
    private byte[] getEntryContents(InputStream argInputStream)
        throws IOException
    {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
        {
            IOUtils.copy(argInputStream, outputStream);
            return outputStream.toByteArray();
        }
    }

    /**
     * Logs the given manifest data and updates the list of {@code Update} objects in the "deployments.xml" file,
     * unless the deployment has already been seen.
     *
     * @param argManifest
     *            the contents of the manifest.
     */
    private void logAndStoreDeploymentManifestData(byte[] argManifest)
    {
        DeploymentManifest manifest;
        try
        {
            // The namespace passed here has the same value as
            // DeploymentNamespace.DEPLOYMENT_MANIFEST_NAMESPACE.
            manifest = (DeploymentManifest) JaxbHelper.unmarshalWithFilter(DeploymentManifest.class,
                new ByteArrayInputStream(argManifest), "http://oracle/retail/xstore/deployment/manifest");
            long deploymentId = manifest.getDeploymentId();
            // The marker file is the only record that a deployment ID was seen, so a manifest that
            // repeats an ID is skipped entirely.
            if (createMarkerFileIfNotFound(deploymentId))
            {
                LOG.info("DeploymentId:" + deploymentId + "already found, so skipping ");
            }
            else
            {
                // The supplier form builds this per-update listing only when info logging is
                // enabled.
                LOG.info(() ->
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Updates in deployment ID ").append(deploymentId).append(':');
                    for (Update update : manifest.getUpdates().getUpdate())
                    {
                        sb.append("\n  Update: ").append(update.getRelativeUrl());
                        sb.append("\n    Download Priority: ").append(update.getDownloadPriority().name());
                        sb.append("\n    Apply Priority:    ").append(update.getApplyPriority().name());
                        sb.append("\n    SHA512:            ").append(update.getSha512());
                        sb.append("\n    MD5:               ").append(update.getFileHash());
                    }
                    return sb;
                });

                // This runs before the inner lock is taken, but it passes its lock check because
                // this thread already holds the lock from processDeploymentManifest.
                DeploymentFileDataMap listData = _deploymentFileMapPersistence.load();
                boolean saved = false;
                // The lock is reentrant, so taking it again on the same thread does not block, and
                // closing it releases just this one hold.
                try (Closeable ignored = DeploymentFileMapPersistence.lock())
                {
                    for (Update update : manifest.getUpdates().getUpdate())
                    {
                        update.setDeploymentId(manifest.getDeploymentId());
                        // Entries are keyed by relative URL. An update whose URL is already in the
                        // map replaces the old entry with a fresh one that has the current receive
                        // time, no download attempt and no error.
                        listData.getMap().put(update.getRelativeUrl(), new DeploymentFileData(update));
                    }
                    _deploymentFileMapPersistence.save(listData);
                    saved = true;
                    notifyXadminManifestDownload(deploymentId);
                }
                finally
                {
                    // The marker is deleted only when the save did not complete, so a later run
                    // can process this deployment again. An exception from the notification after
                    // a successful save leaves the marker in place.
                    if (!saved)
                    {
                        _markerHelper.getMarkerWhenDeploymentFound(deploymentId).delete();
                    }
                }

            }
        }
        catch (JAXBException | IOException e)
        {
            // Parse and save failures both end here without being rethrown, so the caller moves on
            // to the next zip entry.
            LOG.catching(e);
        }
    }

    private void notifyXadminManifestDownload(long argDeploymentId)
        throws IOException
    {
        _eventQueue.persistMessage(_eventLogMessageFactory.newDeploymentManifestDownloadLogMessage(argDeploymentId));
    }

    private void processEntry(ZipInputStream argInputStream, ZipEntry argEntry)
        throws IOException
    {
        String entryName = argEntry.getName();
        LOG.info("Found entry: {}", entryName);
        // Names are matched by prefix, so any entry whose name starts with DeploymentConfig is
        // treated as configuration, whatever follows.
        if (entryName.startsWith("DeploymentConfig"))
        {
            LOG.info("Found configuration file: {}", entryName);
            updateConfigs(getEntryContents(argInputStream));
        }
        else if (entryName.startsWith("DeploymentManifest"))
        {
            LOG.info("Found deployment manifest: {}", entryName);
            logAndStoreDeploymentManifestData(getEntryContents(argInputStream));
        }
        else
        {
            // The unread data of a skipped entry is passed over by the next getNextEntry call.
            LOG.info("Skipping entry: {}", entryName);
        }
    }

    private void updateConfigs(byte[] argDeploymentConfigData)
    {
        DeploymentConfig deploymentConfig;
        try
        {
            deploymentConfig = (DeploymentConfig) JaxbHelper.unmarshalWithFilter(DeploymentConfig.class,
                new ByteArrayInputStream(argDeploymentConfigData), "http://oracle/retail/xstore/deployment/config");
            LOG.info("Setting configuration values from deployment config XML.");
            Configuration config = deploymentConfig.getConfiguration();
            Map<XenvConfigKey<?>, String> properties = new HashMap<>();
            // All six values are stored as strings in one map and handed over in a single
            // setLocalProperties call.
            properties.put(XenvConfigKey.XADMIN_DEPLOYMENT_TIMEOUT, String.valueOf(config.getTimeout()));
            properties.put(XenvConfigKey.XADMIN_DEPLOYMENT_RETRIES, String.valueOf(config.getRetries()));
            properties.put(XenvConfigKey.XADMIN_DEPLOYMENT_RETRY_INTERVAL, String.valueOf(config.getRetryInterval()));
            properties.put(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_URL, config.getDownloadUrl());
            properties.put(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_USERNAME, config.getDownloadUsername());
            properties.put(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_PASSWORD, config.getDownloadPassword());
            _xenvironmentProperties.setLocalProperties(properties);
        }
        catch (JAXBException | IOException e)
        {
            // Failures are logged and not rethrown, so the remaining zip entries are still
            // processed.
            LOG.error("Exception occurred while trying to update configuration values.", e);
        }

    }

}
