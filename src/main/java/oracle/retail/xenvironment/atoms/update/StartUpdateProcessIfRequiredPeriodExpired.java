/*
 * Decides whether to start the configured update action once a pending update's required period
 * has run out. The run method returns early when a restart is already scheduled, when a prohibited
 * action or the update action itself is running, or when no pending update marker file exists.
 * Otherwise it reads the grace period start time from the marker and runs the update action if the
 * current time is past the end of both periods.
 */
package oracle.retail.xenvironment.atoms.update;

import dtv.util.jaxb.JaxbHelper;
import dtv.util.xenvironment.PendingUpdateData;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.LockedActions;
import oracle.retail.xenvironment.Xenvironment;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Signal the update_action if the required_period of a pending update has expired.
 * 
 */
public class StartUpdateProcessIfRequiredPeriodExpired {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private ActionFactory _actionFactory;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private LockedActions _currentlyRunning;

    @Inject
    private Xenvironment _xenvironment;

    public void run() throws JAXBException, IOException, NotFoundException {
        if (_xenvironment.isNeedToRestart()) {
            // Already have a restart scheduled
            return;
        }

        // Check if there is a conflict with running transaction action
        for (String prohibitedAction : _xenvConfig.getAutomaticUpdateProhibitedActions()) {
            // A single running prohibited action is enough to skip this check until a later call.
            if (_currentlyRunning.peekAction(prohibitedAction)) {
                return;
            }
        }

        if (_currentlyRunning.peekAction(_xenvConfig.getUpdateAction())) {
            // Update action is still running
            return;
        }

        // If the pending update marker file does not exist, there is nothing to do
        File pendingUpdateMarkerFile = _xenvConfig.getPendingUpdateMarkerName();
        if (!pendingUpdateMarkerFile.exists()) {
            return;
        }

        PendingUpdateData pendingUpdateData = JaxbHelper.unmarshalXml(PendingUpdateData.class, pendingUpdateMarkerFile);

        // The end time adds both configured periods, in seconds, to the recorded start: a start of
        // 10:00:00 with a 3600 second grace period and a 7200 second required period ends at
        // 13:00:00.
        LocalDateTime requiredPeriodEndTime = LocalDateTime.parse(pendingUpdateData.getGracePeriodStartTime())
                .plusSeconds(_xenvConfig.getUpdateGracePeriod()).plusSeconds(_xenvConfig.getUpdateRequiredPeriod());

        // isAfter is strict, so a call at exactly the end time does not start the update.
        if (LocalDateTime.now().isAfter(requiredPeriodEndTime)) {
            LOG.info("Required period expired, kicking off update action [" + _xenvConfig.getUpdateAction() + "]");
            _actionFactory.executeAction(_xenvConfig.getUpdateAction(), Optional.empty(), Optional.empty());
        }
    }
}
