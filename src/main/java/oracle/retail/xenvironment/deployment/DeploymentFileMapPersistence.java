package oracle.retail.xenvironment.deployment;

import dtv.util.jaxb.JaxbHelper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads and saves the {@link DeploymentFileDataMap} file.
 */
final class DeploymentFileMapPersistence
{
    /**
     * One static lock shared by all instances guards reading and writing deployments.xml. It is
     * reentrant, so the holder may lock again.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static final Logger LOG = LogManager.getLogger();
    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Loads the deployment data file, returning a blank {@code DeploymentFileDataMap} if the data file is not found,
     * has no contents inside it, or cannot be read.  The caller must hold the lock.
     *
     * @return the loaded data, or a blank {@code DeploymentFileDataMap}.
     */
    DeploymentFileDataMap load()
    {
        verifyLocked();
        File deploymentDataFile = getDeploymentDataFile();
        // A missing or zero-length file means no deployments yet, not an error.
        if (!deploymentDataFile.exists() || deploymentDataFile.length() == 0)
        {
            return new DeploymentFileDataMap();
        }
        try
        {
            return JaxbHelper.unmarshalXml(DeploymentFileDataMap.class, deploymentDataFile);
        }
        catch (JAXBException | IOException ex)
        {
            // An unreadable file is logged and treated as empty; the next save writes over it.
            LOG.error("Unmarshalling deployments.xml resulted in an error, even though the file exists and has contents.",
                ex);
            return new DeploymentFileDataMap();

        }
    }

    /**
     * Returns a Closeable for try-with-resources. Each close releases one hold and must run on the
     * locking thread.
     */
    static Closeable lock()
    {
        LOCK.lock();
        return LOCK::unlock;
    }

    /**
     * Saves the given {@code DeploymentFileDataMap} to disk.  The caller must hold the lock.
     *
     * @param argData
     *            to be persisted.
     *
     * @throws JAXBException
     *             if there was an error serializing the object to XML.
     * @throws IOException
     *             if there was an error rotating the backup files, or writing the object to the file.
     */
    synchronized void save(DeploymentFileDataMap argData)
        throws JAXBException, IOException
    {
        // Backup rotation runs before the write, so the previous contents are moved aside even if
        // marshalling then fails.
        verifyLocked();
        // Save a backup of the file.
        XenvFileUtils.rotateFiles(getDeploymentDataFile(), 10);
        LOG.info("Saving deployment data to [{}]", getDeploymentDataFile().getAbsolutePath());
        JaxbHelper.marshal(argData, getDeploymentDataFile(), new File(_xenvConfig.getEnvDataDir(), "tmp"));
    }

    private File getDeploymentDataFile()
    {
        return new File(_xenvConfig.getEnvDataDir(), "res/data/deployments.xml");
    }

    /**
     * Fails fast whenever the calling thread does not hold LOCK.
     */
    private static void verifyLocked()
    {
        if (!LOCK.isHeldByCurrentThread())
        {
            throw new IllegalStateException("Lock is held by another thread.");
        }
    }
}
