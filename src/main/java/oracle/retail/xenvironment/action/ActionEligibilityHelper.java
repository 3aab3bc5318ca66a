package oracle.retail.xenvironment.action;

import dtv.util.jaxb.JaxbHelper;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ActionEligibilityHelper {
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Determines if the current action has already run today.
     *
     * @param argCurrentBusinessDate
     * @param lastKnownBusinessDateFile
     * @return true if the action has already run today, false otherwise.
     */
    static boolean hasAlreadyRunToday(LocalDate argCurrentBusinessDate, File lastKnownBusinessDateFile) {
        // A missing file counts as not yet run, so the action is allowed.
        if (lastKnownBusinessDateFile.exists()) {
            try {
                LastKnownBusinessDate last = JaxbHelper.unmarshalXml(LastKnownBusinessDate.class, lastKnownBusinessDateFile);
                // A stored date equal to or later than the current business date counts as already
                // run, so a stored future date also blocks the action.
                return !last.getLastKnownBusinessDate().isBefore(argCurrentBusinessDate);
            } catch (JAXBException | IOException ex) {
                // An unreadable or malformed file is treated like a missing one, so the action
                // runs rather than being blocked.
                return false;
            }
        }

        return false;
    }

    @Inject
    private XenvConfig _xenvConfig;

    private ActionEligibilityHelper() {
    }

    /**
     * Saves the last known business date to disk.
     *
     * @param argCurrentBusinessDate
     * @param argLastKnownBusinessDateFile
     * @throws JAXBException
     * @throws IOException
     */
    void saveLastKnownBusinessDate(LocalDate argCurrentBusinessDate, File argLastKnownBusinessDateFile)
            throws JAXBException, IOException {
        LOG.info(() -> "Saving last known business date of " + argCurrentBusinessDate + " to "
                + argLastKnownBusinessDateFile.getAbsolutePath());
        // The marshaller is given a "tmp" directory under the env data dir, so that directory must
        // be reachable when saving.
        JaxbHelper.marshal(new LastKnownBusinessDate(argCurrentBusinessDate), argLastKnownBusinessDateFile,
                new File(_xenvConfig.getEnvDataDir(), "tmp"));
    }
}
