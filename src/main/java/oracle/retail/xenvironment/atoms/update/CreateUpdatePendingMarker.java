/*
 * Writes a pending update marker file. It sets the grace period start time on a PendingUpdateData
 * object, taken from the localDateTime setting or else the current local time. It then marshals
 * the object as XML to the canonical path given by file_name. file_name must be set. The data
 * object is a field, so repeated runs of the same atom instance reuse it and overwrite its start
 * time.
 */
package oracle.retail.xenvironment.atoms.update;

import dtv.util.jaxb.JaxbHelper;
import dtv.util.xenvironment.PendingUpdateData;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Atom will create a pending update file, based on the file_name and localDateTime
 * sections.
 *
 * The localDateTime section is optional, if omitted, the current time will be used.
 *
 */

public class CreateUpdatePendingMarker extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    public static final String FILE_NAME = "file_name";
    static final String DATE_TIME_PARAM = "localDateTime";

    private final PendingUpdateData _pendingUpdateData = new PendingUpdateData();

    @Inject
    private XenvConfig _xenvConfig;

    @Override
    protected ActionResult runAtomImpl() throws JAXBException, IOException {

        String dateTime = getDateTime();
        // A configured value is stored as given, without any parsing or format check.
        _pendingUpdateData.setGracePeriodStartTime(dateTime);

        File file = getFile();
        JaxbHelper.marshal(_pendingUpdateData, file, new File(_xenvConfig.getEnvDataDir(), "tmp"));
        return ActionResult.success("Wrote [" + file + "] with timestamp [" + dateTime + "]");

    }

    @Override
    protected void validateConfigs() {
        assertSet(FILE_NAME);
    }

    private String getDateTime() {
        // The fallback supplier runs only when localDateTime is not configured.
        // LocalDateTime.toString gives ISO-8601 text with no time zone.
        return config().get(DATE_TIME_PARAM, () -> {
            String currentTime = LocalDateTime.now().toString();
            LOG.info("Time not provided, will use current time: {}", currentTime);
            return currentTime;
        });
    }

    private File getFile() {
        return XenvFileUtils.toCanonicalFile(config().get(FILE_NAME));
    }
}
