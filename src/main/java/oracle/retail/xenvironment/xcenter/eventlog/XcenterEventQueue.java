/*
 * Queues log messages for Xcenter as JSON files in a work directory under the environment data
 * directory, and later reads them back and sends them. persistMessage writes each message to a
 * uniquely named file. sendAllPersistedMessages, when a connection is configured, reads each
 * matching file, validates it, sends it through the injected services and deletes it once it has
 * been sent. Files that cannot be read or validated, or that Xcenter rejects, are moved to a
 * failed subdirectory. A connection failure ends the pass and sets a skip count that makes later
 * calls back off as consecutive failures grow.
 */
package oracle.retail.xenvironment.xcenter.eventlog;

import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.service.ClientErrorException;
import dtv.service.ConflictException;
import dtv.service.NotFoundException;
import dtv.service.ServiceException;
import dtv.util.TemporaryFileSet;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.xcenter.IXcenterServices;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XcenterEventQueue {
    private static final Logger LOG = LogManager.getLogger(XcenterEventQueue.class);

    // set once the "not configured" warning has been logged, so later occurrences are only logged at debug level
    private final AtomicBoolean _notified = new AtomicBoolean();
    @Inject
    private IXcenterServices _services;
    @Inject
    private XenvConfig _xenvConfig;
    /**
     * Consecutive connection failures: set back to 0 after any message is accepted and incremented
     * on each connection failure, then fed to getSkipCount.
     */
    private int _failureCount;
    /**
     * Number of upcoming sendAllPersistedMessages calls that return without sending; each skipped
     * call uses up one.
     */
    private int _skipCount;

    private final ObjectMapper _mapper = new ObjectMapper();

    private File getEventLogWorkDir() {
        return new File(_xenvConfig.getEnvDataDir(),"res/data");
    }

    /**
     * The prefix comes from the message type and the number starts at the message time, rising by
     * one until no such file exists; e.g. if time 1000 is already taken, 1001 is tried. The digits
     * and ".json" suffix match the pattern scanned in sendLogMessages.
     */
    private File getUniqueFile(IXcenterLogMessage argMessage) {
        String filenamePrefix = argMessage instanceof XcenterDeploymentLogMessage ? "XcenterDeploymentLogMessage." : "XcenterEventLogMessage.";
        long proposedTimestamp = argMessage.getTime();
        while (true) {
            File candidateFile = new File(getEventLogWorkDir(),filenamePrefix + proposedTimestamp++ + ".json");
            if (!candidateFile.exists()) {
                return candidateFile;
            }
        }
    }

    /**
     * Persist a message being put into the queue.
     * 
     * @param argMessage The item to put in the queue.
     * @throws IOException
     */
    public synchronized void persistMessage(IXcenterLogMessage argMessage) throws IOException {
        // Deployment messages are dropped unless this register is the lead; event messages are
        // always written.
        if(!_xenvConfig.isLead() && argMessage instanceof  XcenterDeploymentLogMessage){
            LOG.debug("Not persisting deployment log message because this register is not the lead.");
            return;
        }
        // The JSON goes into the set's temporary file and is moved to the unique name only after
        // writing succeeds; the try block closes the set either way.
        try (final TemporaryFileSet temp = new TemporaryFileSet(getUniqueFile(argMessage))) {
            _mapper.writeValue(temp.getTempFile(), argMessage);
            temp.moveToFinalName();
        }
    }

    /**
     * Reads any message files from the work directory and attempts to send them to Xcenter.
     */
    public void sendAllPersistedMessages() {
        // While a backoff is in force, each call uses up one skip and returns without sending.
        if (_skipCount > 0) {
            --_skipCount;
            LOG.warn("skipping execution due to previous failures ("+_failureCount+") ("+_skipCount+" skips left)");
            return;
        }
        if (XenvConfig.isXcenterConnectionConfigured()) {
            LOG.debug("Sending log messages to Xcenter");
            sendLogMessages();
        } else {
            // getAndSet returns false only on the first call, so the warning is logged once and
            // repeats at debug level.
            LOG.log(_notified.getAndSet(true) ? Level.DEBUG : Level.WARN, "Xcenter connection has not been configured - not sending messages.");
        }
    }

    /**
     * Maps the failure count to the number of calls to skip; e.g. 7 failures give 2 skips, so the
     * next two calls return early and the third retries, and 30 or more give 21.
     */
    private int getSkipCount(final int argFailureCount) {
        if (argFailureCount < 5) {
            return 1; // send every other time
        }
        if (argFailureCount < 10) {
            return 2; // send every 3rd time
        }
        if (argFailureCount < 15) {
            return 3;
        }
        if (argFailureCount < 20) {
            return 5;
        }
        if (argFailureCount < 25) {
            return 8;
        }
        if (argFailureCount < 30) {
            return 13;
        }
        return 21;
    }

    // Moves the file to the failed sub-directory of the queue directory.
    private void moveFailedMessage(File currentFile) throws IOException {
        // The failed directory is created when first needed; an IOException from creating it or
        // moving the file goes back to the loop in sendLogMessages.
        File failedDir = new File(getEventLogWorkDir(), "failed");
        if (!failedDir.exists()) {
            FileUtils.forceMkdir(failedDir);
        }

        FileUtils.moveFile(currentFile, new File(failedDir, currentFile.getName()));
    }

    // returns false if there was a communication problem with Xcenter, true otherwise.
    private boolean sendLogMessages() {
        // The pattern matches both file prefixes used by getUniqueFile.
        File[] fileList = dtv.util.FileUtils.getFileList(getEventLogWorkDir(), "Xcenter.*LogMessage\\.[0-9]*\\.json$", 0);
        for (File currentFile : fileList) {
            LOG.debug("Sending message in file {}", currentFile);
            try {
                final IXcenterLogMessage msgToSend;
                try {
                    // The class to read is picked by the same prefix that getUniqueFile used when
                    // the file was written.
                    if(currentFile.getName().startsWith("XcenterDeploymentLogMessage")){
                        msgToSend = _mapper.readValue(currentFile, XcenterDeploymentLogMessage.class);
                    }else{
                        msgToSend = _mapper.readValue(currentFile, XcenterEventLogMessage.class);
                    }
                    // A message that reads but fails validation is handled like a corrupt file and
                    // moved to the failed directory.
                    msgToSend.validate();
                } catch (Exception ex) {
                    LOG.error("Unable to unmarshal " + currentFile.getName() + " - may be corrupt. Moving to failed directory.", ex);
                    moveFailedMessage(currentFile);
                    continue;
                }

                //transmit message
                try{
                    if(msgToSend instanceof  XcenterEventLogMessage){
                        _services.sendEventLogMessage((XcenterEventLogMessage) msgToSend);
                    }else{
                        // Because the conflict is caught here, control goes on to reset the
                        // failure count and to delete the file below.
                        try{
                            _services.sendDeploymentLogMessage((XcenterDeploymentLogMessage) msgToSend);
                        }catch(ConflictException ex){
                            //a conflict is not treated as a failure, so processing continues
                            LOG.catching(Level.DEBUG, ex);
                        }
                    }
                    // Any accepted message resets the count, so the next connection failure starts
                    // the backoff again at one skip.
                    _failureCount = 0;
                    // If successful, reset !
                }catch(ClientErrorException|NotFoundException e){
                    // A rejected message is moved aside so it is not sent again, and the failure
                    // count is left unchanged.
                    LOG.error("Xcenter did not accept message in {}. Moving to failed directory. {}", currentFile.getName(), e.toString());
                    moveFailedMessage(currentFile);
                    continue;
                }catch(Exception ex){
                    // Any other exception counts as a connection problem: the pass stops and this
                    // file and any later ones stay queued for a future call.
                    LOG.error("Could not connect to Xcenter, will retry later: " + ex);
                    LOG.catching(Level.DEBUG, ex);
                    // Connection problem, increase count and skip count.
                    ++_failureCount;
                    _skipCount = getSkipCount(_failureCount);
                    return false;
                }

                //if the message was accepted by Xcenter, then the message can be deleted from local queue
                LOG.debug("Message sent, deleting file " + currentFile.getName());
                FileUtils.forceDelete(currentFile);
            } catch (IOException ex) {
                // An IOException from moving or deleting a file is logged and the loop goes on; a
                // file that could not be deleted is still in the work directory and is found again
                // on a later pass.
                LOG.catching(ex);
            }
        }
        return true;
    }
}
