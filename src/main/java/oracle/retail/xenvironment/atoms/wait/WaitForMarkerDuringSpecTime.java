/*
 * Polls once a second for a marker file, but only while local time lies inside a daily HH:mm
 * window that may span midnight. The marker's parent directory is created first, and both window
 * bounds are parsed before the loop starts. A marker that already exists gives success at once,
 * whatever the time.
 */
package oracle.retail.xenvironment.atoms.wait;

import dtv.util.config.ConfigException;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Waits for a marker file to be created within a configured daily time window. If the marker is found, the atom
 * succeeds; if the current time falls outside the window before the marker appears, the atom fails with a timeout.
 */
public class WaitForMarkerDuringSpecTime extends Atom
{

    private static final Logger LOG = LogManager.getLogger();
    public static final String FILE_TO_WAIT = "file_to_wait";
    public static final String START_WAITING_AFTER_HHMM = "start_waiting_after_hhmm";
    public static final String STOP_WAITING_AFTER_HHMM = "stop_waiting_after_hhmm";

    @Override
    protected ActionResult runAtomImpl()
    {
        File fileToWait = getFileToWait();
        LOG.info(() -> "Watching for file " + fileToWait);
        try
        {
            // Make sure the directory and the path of the specified marker are present
            FileUtils.forceMkdir(fileToWait.getParentFile());
            LOG.info(() -> "File path successfully created: " + fileToWait.getParentFile());
        }
        catch (NullPointerException | IOException ex)
        {
            // Either failure ends the atom with an error before any waiting starts.
            return (ActionResult.error("Failed to create the marker path's directory, " + fileToWait.getParentFile(), ex));
        }
        try
        {
            String[] startHHmm = getStartWaitingAfterHHMM();
            String[] stopHHmm = getStopWaitingAfterHHMM();
            LOG.info(() -> "Start waiting after " + StringUtils.join(startHHmm, ":"));
            LOG.info(() -> "Stop waiting after " + StringUtils.join(stopHHmm, ":"));
            // The parts come from splitTime: "22:05" gives hour 22 and minute 5, and parseInt
            // accepts leading zeros such as "08".
            int startHour = Integer.parseInt(startHHmm[0]);
            int stopHour = Integer.parseInt(stopHHmm[0]);
            int startMin = Integer.parseInt(startHHmm[1]);
            int stopMin = Integer.parseInt(stopHHmm[1]);

            while (fileToWait.exists() == false)
            {
                boolean timeout = false;
                // Calendar.getInstance uses the JVM's default time zone, so the window is compared
                // against local wall-clock time.
                Calendar curTime = Calendar.getInstance();
                int curHour = curTime.get(Calendar.HOUR_OF_DAY);
                int curMin = curTime.get(Calendar.MINUTE);

                // Equal start and stop define an empty window. Timeout is set here and no later
                // branch clears it, so a missing marker fails on the first poll.
                if (startHour == stopHour && (startMin == stopMin))
                {
                    timeout = true;
                }
                // Normal: the start time of waiting is BEFORE the end time of waiting.
                if (startHour < stopHour || (startHour == stopHour && startMin < stopMin))
                {
                    // Normal
                    if ((curHour > startHour || (curHour == startHour && curMin >= startMin))
                        && (curHour < stopHour || (curHour == stopHour && curMin < stopMin)))
                    {
                        // Continue waiting...
                    }
                    else
                    {
                        // With an 08:00-17:00 window, 12:30 keeps waiting, while 07:45 (before the
                        // start) and 17:00 or later (at or past the stop) both set timeout. The
                        // atom never waits for the window to open.
                        if (curHour <= startHour && (curHour != startHour || curMin < startMin))
                        {
                            timeout = true;

                        }
                        else if (curHour >= stopHour && (curHour != stopHour || curMin >= stopMin))
                        {
                            timeout = true;
                        }
                        if (timeout)
                        {
                            LOG.info("Timed out. Start waiting for marker file AFTER midnight...");
                        }
                    }
                }
                // The start time of waiting is AFTER (or equal to) the end time of waiting
                else
                {
                    // Wrapping window, e.g. 22:00-06:00: 23:10 (after the start) and 03:00 (before
                    // the stop) keep waiting, while 12:00 matches neither side and times out
                    // below.
                    if ((curHour > startHour || (curHour == startHour && curMin >= startMin))
                        || (curHour < stopHour || (curHour == stopHour && curMin < stopMin)))
                    {
                        if ((curHour > stopHour || (curHour == stopHour && curMin >= stopMin))
                            && (curHour < startHour || (curHour == startHour && curMin < startMin)))
                        {
                            timeout = true;
                        }
                    }
                    else
                    {
                        timeout = true;
                    }
                    if (timeout)
                    {
                        LOG.info("Timed out.  Start waiting for marker file BEFORE midnight...");
                    }
                }
                if (timeout)
                {
                    return (ActionResult.error("Timeout expired waiting for marker file"));
                }
                // The window is rechecked every round, so the wait ends within about a second of
                // the stop time.
                Thread.sleep(1000);
            }
            return (ActionResult.success("Marker File " + getFileToWait() + " found."));
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag that sleep cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return (ActionResult.error("An exception occurred while waiting for file " + fileToWait, ex));
        }
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(FILE_TO_WAIT);
        assertSet(START_WAITING_AFTER_HHMM);
        assertSet(STOP_WAITING_AFTER_HHMM);

        // These calls are made only for their check: each throws ConfigException unless its value
        // splits into exactly two parts, so a bad setting fails validation rather than the run.
        // The parts are not parsed as numbers until runAtomImpl.
        getStartWaitingAfterHHMM();
        getStopWaitingAfterHHMM();
    }

    private File getFileToWait()
    {
        return (XenvFileUtils.toCanonicalFile(config().get(FILE_TO_WAIT)));
    }

    private String[] getStartWaitingAfterHHMM()
    {
        return (splitTime(START_WAITING_AFTER_HHMM));
    }

    private String[] getStopWaitingAfterHHMM()
    {
        return (splitTime(STOP_WAITING_AFTER_HHMM));
    }

    private String[] splitTime(String argConfigName)
    {
        String fullTime = config().get(argConfigName);
        // Commons Lang split drops empty tokens, so "08:30" gives ["08", "30"], while "0830" and
        // "08:30:00" fail the length check.
        String[] time = StringUtils.split(fullTime, ':');
        if (time.length != 2)
        {
            throw new ConfigException("invalid " + argConfigName + " setting");
        }
        return (time);
    }

}
