package oracle.retail.xenvironment;

import dtv.ipc.IPCException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.RegistrationSender;
import oracle.retail.xenvironment.ui.UIMessenger;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.webui.Alerts;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The purpose of this class is to use a {@link WatchService} to monitor existence/removal of alert
 * marker files. It creates/destroys alerts in the manager/viewer and sends an alert status update
 * to the local Xstore POS database after an alert marker is added or removed.
 */
public class AlertMarkerWatcher implements Runnable, Closeable
{
    /**
     * Tracks alert markers through create and delete events only, so the count is seeded once in
     * init and then adjusted per event.
     */
    private static final Logger LOG = LogManager.getLogger(AlertMarkerWatcher.class);

    // Used to track the current alert status known to Xstore.
    private final AtomicInteger _numberOfAlertsKnownToXstore = new AtomicInteger(0);

    @Inject
    private IpcMessageHelper _ipcMessageHelper;

    // Used to track the current alert status known to this class; will be incremented/decremented
    // as markers are created/deleted.
    private int _numberOfAlertsKnownToMe;
    @Inject
    private UIMessenger _uiMessenger;

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private RegistrationSender _registrationSender;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private Alerts _alerts;

    private Set<String> _markerWatchList;

    private List<String> _broadcastMarkerWatchList;

    private WatchService _watchService;

    private Path _markerDirPath;

    private WatchKey _watchKey;

    /**
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException
    {
        // After this, run must not be called again, since poll on a closed watch service throws
        // ClosedWatchServiceException.
        _watchService.close();
    }


    /**
     * Initializes the watch over the marker directory.
     */
    public void init() throws IOException
    {
        // A failed IPC call here is only logged, so init still sets up the watch when Xstore is
        // down. The Xstore-side count stays 0, so existing markers are reported on the first pass
        // that sees the key valid.
        try
        {
            // Clear the error status for the Xstore POS alert mechanism in case alerts
            // still exist from the last run of Xenvironment.

            sendErrorStatus(false);
        }
        catch (IPCException e)
        {
            LOG.info("IPC Exception, Xstore may not be running: " + e.getMessage());
            LOG.catching(Level.DEBUG, e);
        }

        // The startup count compares the base name of each directory entry with this set. For example, two
        // listed markers plus one unrelated file start the count at 2.
        _markerWatchList = _xenvConfig.getAlertMarkerFileNames();
        _broadcastMarkerWatchList = Arrays.asList(_xenvConfig.getRegistrationBroadcastMarkers());

        // Determine how many alert files currently exist in the alert directory...
        //
        File markerDir = _xenvConfig.getMarkerDirectory();
        // list returns null when the directory is missing or unreadable, and the count then starts
        // at 0.
        String[] list = markerDir.list();
        _numberOfAlertsKnownToMe = list == null ? 0 : Arrays.asList(list).stream().filter(x -> _markerWatchList
                        .contains(MarkerHelper.getBaseMarkerFileName(x))).collect(Collectors.counting()).intValue();

        _markerDirPath = markerDir.toPath();

        // Create a WatchService to monitor the marker directory for file creation/deletion events
        //
        _watchService = _markerDirPath.getFileSystem().newWatchService();
        // Modifications to an existing marker are not watched, so rewriting a marker never changes
        // the alert count.
        _watchKey = _markerDirPath.register(_watchService, StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE);
    }


    /**
     * Forgets the status known to Xstore POS and resends the current status if needed.
     */
    public void resetXstoreErrorStatus()
    {
        // Zeroing the Xstore-side count forces a resend whenever alerts exist. With no alerts the
        // counts already match and nothing is sent.
        _numberOfAlertsKnownToXstore.set(0);
        setXstoreErrorStatus();
    }


    /**
     * Polls the watch service and processes alert marker creation/deletion events.
     */
    @Override
    public void run()
    {
        // poll does not block, so each call handles at most one signalled key and returns at once
        // when none is pending.
        try
        {
            // If this is non-null there is interesting information to observe...
            //
            WatchKey innerWatchKey = _watchService.poll();
            if (innerWatchKey == null)
            {
                return;
            }
            for (WatchEvent<?> watchEvent : innerWatchKey.pollEvents())
            {
                @SuppressWarnings("unchecked")
                Path changedFile = ((WatchEvent<Path>)watchEvent).context();

                // OVERFLOW events are delivered even though they were not registered, and their
                // context is null.
                if (changedFile == null)
                {
                    continue;
                }
                Path fileName = changedFile.getFileName();
                if (fileName != null)
                {
                    String onDiskFileName = fileName.toString();
                    String baseFileName = MarkerHelper.getBaseMarkerFileName(onDiskFileName);

                    LOG.debug(() -> "A marker file was created or destroyed " + onDiskFileName + " - "
                                    + watchEvent.kind());
                    // Matching uses the base name from MarkerHelper, while the UI messenger
                    // receives the on-disk name.
                    if (_markerWatchList.contains(baseFileName))
                    {
                        LOG.info("Alert marker " + onDiskFileName + " - " + watchEvent.kind());

                        if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_CREATE)
                        {
                            // Code to run after a marker file is created goes here...
                            //
                            _uiMessenger.addAlert(onDiskFileName);
                            // A failure to build the viewer record is only logged. The count still
                            // increments so the Xstore status reflects the marker.
                            try
                            {
                                // Add a record to the manager/viewer alert list
                                //
                                _alerts.addAlert(baseFileName, _alerts.createAlert(_markerDirPath.resolve(fileName)));
                            }
                            catch (IOException e)
                            {
                                // Log the failure and keep processing.
                                //
                                LOG.catching(e);
                            }
                            _numberOfAlertsKnownToMe++;
                        }
                        else if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_DELETE)
                        {
                            // Code to run after a marker file is destroyed goes here...
                            //
                            _uiMessenger.deleteAlert(onDiskFileName);

                            // Remove the record from the manager/viewer alert list
                            //
                            _alerts.removeAlert(baseFileName);
                            // The floor at zero keeps a delete with no counted create from driving
                            // the count negative.
                            if (_numberOfAlertsKnownToMe > 0)
                            {
                                _numberOfAlertsKnownToMe--;
                            }
                        }

                        // Broadcast markers are matched by exact on-disk name, and only inside the
                        // alert-marker branch. They must therefore also match the alert list by
                        // base name.
                        if (_broadcastMarkerWatchList.contains(onDiskFileName))
                        {
                            if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_CREATE)
                            {
                                _registrationDataManager.getLocalRegisterData().addBroadcastMarker(onDiskFileName);
                            }
                            else if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_DELETE)
                            {
                                _registrationDataManager.getLocalRegisterData().removeBroadcastMarker(onDiskFileName);
                            }
                            // Run registration and update all registers.
                            _registrationSender.sendRegistration();
                            _registrationSender.doOutOfBandBroadcast();
                        }
                    }
                }
            }
            if (_watchKey.reset())
            {
                // If the given watch key is still valid, its reset method returns true and the key
                // can be used to poll for further events. Otherwise, false is returned, indicating
                // that the key is no longer valid and the watch service may be closed.
                //
                setXstoreErrorStatus();
            }
        }
        catch (IPCException e)
        {
            LOG.info("IPC Exception, Xstore may not be running: " + e.getMessage());
            LOG.catching(Level.DEBUG, e);
        }
    }


    /**
     * Sends an error status to the local Xstore POS alert mechanism.
     */
    private void sendErrorStatus(boolean argIsError)
    {
        // When Xstore is disabled nothing is sent, yet the caller still records the count as
        // delivered.
        if (!_xenvConfig.isXstoreDisabled())
        {
            LOG.info("Setting Xstore status cell error status...");
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("error", String.valueOf(argIsError));
            _ipcMessageHelper.sendMessageToLocalXstore("/environmentErrorStatus", paramMap);
        }
    }


    /**
     * Inspects the current alert status and sends information to the local Xstore POS if it
     * changed.
     */
    private void setXstoreErrorStatus()
    {
        // Only changes in the count are sent. A change between two nonzero counts, such as 2 to 3,
        // still resends error=true.
        if (_numberOfAlertsKnownToMe != _numberOfAlertsKnownToXstore.get())
        {
            if (_numberOfAlertsKnownToMe > 0)
            {
                sendErrorStatus(true);
            }
            else
            {
                sendErrorStatus(false);
            }
            // This is recorded only after the send returns. If the IPC call throws, the counts
            // stay different and the next pass retries.
            _numberOfAlertsKnownToXstore.set(_numberOfAlertsKnownToMe);
        }
    }
}
