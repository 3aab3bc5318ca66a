/*
 * Downloads a file from Xcenter at a URL relative to the handler's base target, fetching it in
 * HTTP Range chunks and hashing the bytes as they are written. handleService makes sure the parent
 * directory exists and deletes any existing destination. It then downloads into the temporary file
 * of a TemporaryFileSet and moves it to the final name only after downloadImpl returns. On a
 * failure other than not found it sleeps and tries again until the request's attempt count is used
 * up. Because downloadImpl appends and starts from the part file's current length, a retry
 * continues from the bytes already written, and a nested tracker logs progress from Content-Range.
 */
package oracle.retail.xenvironment.xcenter.updates;

import dtv.service.NotFoundException;
import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;
import dtv.util.TemporaryFileSet;
import dtv.util.net.ContentRange;
import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This handler pulls the corresponding file from Xcenter.
 */
public class DownloadServiceHandler
        extends AbstractJaxRsHandler<IDownloadServiceRequest, IDownloadServiceResponse> {
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Each request asks for bytes start through start plus this value, both inclusive, so a chunk
     * can be one byte larger; e.g. the first range is bytes=0-1048576, which is 1048577 bytes.
     */
    private static final int DEFAULT_CHUNK_SIZE = 1024 * 1024; // 1mb
    private static final int BUFFER_SIZE = 4096;
    private int _chunkSize = DEFAULT_CHUNK_SIZE;
    
    public int getChunkSize(){
        return _chunkSize;
    }

    @Override
    public IDownloadServiceResponse handleService(final IDownloadServiceRequest argServiceRequest,
            ServiceType<IDownloadServiceRequest, IDownloadServiceResponse> argServiceType) {
        LOG.info("Downloading update file {} to {}", argServiceRequest.getRelativeUrl(),
                argServiceRequest.getDestinationFile().getParent());

        try {
            // One builder serves every attempt and every chunk; only its Range header is replaced
            // between requests.
            Invocation.Builder invocBuilder = getBaseWebTarget().path(argServiceRequest.getRelativeUrl())
                    .request();
            File localFile = argServiceRequest.getDestinationFile();
            if (!localFile.getParentFile().isDirectory()) {
                LOG.info("Path {} did not exist, creating it.", localFile.getParentFile());
                FileUtils.forceMkdir(localFile.getParentFile());
            }
            // Any existing destination is removed before downloading, so the final name holds only
            // the newly completed download.
            Files.deleteIfExists(localFile.toPath());

            try (TemporaryFileSet tempFile = new TemporaryFileSet(localFile)) {
                int numberOfRetries = argServiceRequest.getNumberOfRetries();
                // attemptIdx starts at 1, and the loop ends only by a return or a throw; with 3
                // attempts, a failure on attempt 3 sleeps and then rethrows, and a count of 0 or 1
                // allows a single attempt.
                for (int attemptIdx = 1;; ++attemptIdx) {
                    LOG.info("Downloading file, retry " + attemptIdx + " of " + numberOfRetries + ".");
                    try {
                        SetOfHashes hashes = downloadImpl(invocBuilder, tempFile.getTempFile());
                        tempFile.moveToFinalName();

                        LOG.info("Download of {} to {} complete.", argServiceRequest.getRelativeUrl(),
                                argServiceRequest.getDestinationFile().getParent());
                        return new DownloadServiceResponse(hashes);

                    } catch (NotFoundException ex) {
                        LOG.error("Download of {} to {} incomplete. (NOT FOUND)", argServiceRequest.getRelativeUrl(),
                                argServiceRequest.getDestinationFile().getParent());
                        // Not found is rethrown at once without retrying, since a later attempt
                        // would ask for the same missing resource.
                        throw ex;
                    } catch(Exception ex) {
                        LOG.error(
                                "Download attempt " + attemptIdx + " of " + numberOfRetries + " failed. Will sleep "
                                        + argServiceRequest.getIntervalBetweenRetriesInMillis()
                                        + "ms before the next attempt.",
                                ex);
                        LOG.catching(Level.DEBUG,ex);

                        try {
                            Thread.sleep(argServiceRequest.getIntervalBetweenRetriesInMillis());
                        } catch(InterruptedException ie) {
                            LOG.info("CAUGHT EXCEPTION", ie);
                            // The interrupt flag is restored and the download failure, not the
                            // interruption, is what the caller receives.
                            Thread.currentThread().interrupt();
                            throw ex;
                        }
                        if (attemptIdx >= numberOfRetries) {
                            throw ex;
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // IOExceptions that reach here, such as from creating the directory or deleting the
            // old file, are converted by the base handler's translateException.
            throw translateException(ex);
        }
    }

    /**
     * Setup to stream in smaller chunks.
     *
     * @param argChunkSize
     */
    public void setChunkSize(int argChunkSize) {
        _chunkSize = argChunkSize;
    }

    protected boolean logEntity() {
        return false;
    }

    // downloads the resource in ranged chunks, appending to the part file and resuming from its current length
    private SetOfHashes downloadImpl(Invocation.Builder argInvocBuilder, File argPartFile) throws IOException {
        // The resume point is the part file's current length, and those existing bytes are hashed
        // first so the result covers the whole file; e.g. with 5000 bytes already present, the
        // first range asked for is bytes=5000-1053576.
        long start = argPartFile.exists() ? argPartFile.length() : 0;
        SetOfHashes hashes = new SetOfHashes();
        if (start != 0) {
            hashes.update(argPartFile);
        }

        DownloadProgressTracker tracker = new DownloadProgressTracker();
        tracker.setStartAt(start);

        // The stream opens in append mode, and every write goes through the hashing wrapper so
        // hashes and file content stay in step.
        try (OutputStream fos = new FileOutputStream(argPartFile, true);
                OutputStream output = hashes.wrap(fos);) {
            while (true) {
                long end = start + _chunkSize;
                // Setting the header to null first removes the Range from the previous chunk on
                // the shared builder, so each request carries exactly one Range.
                Response rawResponse = argInvocBuilder.header("Range", null).header("Range", "bytes=" + start + "-" + end).get();
                try {
                    // The body is only read after checkForExceptions returns for this response.
                    checkForExceptions(rawResponse);
                    String contentRange = rawResponse.getHeaderString("Content-Range");
                    tracker.setContentRange(contentRange);
    
                    try (InputStream input = rawResponse.readEntity(InputStream.class);) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int n;
                        while (-1 != (n = input.read(buffer))) {
                            output.write(buffer, 0, n);
                            tracker.addDownloadedBytes(n);
                        }
                        output.flush();
                        fos.flush();
                    }
                    
                    start = end + 1;// next chunk starts from here. +1 to avoid replicating the byte at the range boundary
    
                    // The loop stops when the response has no Content-Range or ContentRange
                    // reports the last range; otherwise it asks for the next chunk.
                    if (contentRange == null || ContentRange.isEnd(contentRange)) {
                        break;
                    }
                } finally {
                    // Each chunk's response is closed even when reading or checking it throws.
                    rawResponse.close();
                }
            }
        }

        return hashes;
    }

    private static class DownloadProgressTracker {
        /**
         * Timing starts when the tracker is created, once per call to downloadImpl.
         */
        private final long _startTime = System.currentTimeMillis();
        private long _bytesDownloaded;
        private double _lastLoggedPercent;
        private Long _totalBytes;

        /**
         * Logs only after at least 10 percentage points of gain since the last log; e.g. 12 of 100
         * MB after 4 s logs 12%, 3 MB/s and about 29 sec remaining. The count includes bytes
         * resumed through setStartAt, so the rate counts them as well.
         */
        private void addDownloadedBytes(long argCount) {
            _bytesDownloaded += argCount;

            if (_totalBytes == null) {
                // the total size is unknown until a Content-Range header has been seen
                return;
            }

            long totalBytes = _totalBytes;
            if (totalBytes <= 0L) {
                return;
            }

            double currentPercent = _bytesDownloaded * 100.0 / totalBytes;
            if (currentPercent - _lastLoggedPercent < 10.0) {
                return;
            }

            long numberOfSecondsSinceStart = (System.currentTimeMillis() - _startTime) / 1000;
            // Returns during the first second, which also keeps the rate division from dividing by
            // zero.
            if (numberOfSecondsSinceStart == 0) {
                return;
            }

            long bytesPerSecond = _bytesDownloaded / numberOfSecondsSinceStart;
            if (bytesPerSecond == 0) {
                return;
            }

            long estimatedSecondsRemaining = (totalBytes - _bytesDownloaded) / bytesPerSecond;

            LOG.info(String.format("Current progress: %.0f%% - %d bytes/sec - %d sec remaining", currentPercent,
                    bytesPerSecond, estimatedSecondsRemaining));
            _lastLoggedPercent = currentPercent;
        }

        /**
         * Called for every chunk; the size is logged only the first time a total is known, and
         * later headers overwrite it.
         */
        private void setContentRange(String argContentRange) {
            if (argContentRange != null) {
                long length = new ContentRange(argContentRange).getLength();
                if (_totalBytes == null) {
                    LOG.info("Remote file size: " + length + " bytes");
                }
                _totalBytes = length;
            }
        }

        /**
         * Must come before any bytes are counted, or it throws; starting the count at the resume
         * offset makes percentages cover the whole file.
         */
        private void setStartAt(long argStartAtByte) {
            if (_bytesDownloaded > 0) {
                throw new IllegalArgumentException();
            }

            if (argStartAtByte > 0) {
                LOG.info("Resuming download at byte " + argStartAtByte);
            }

            _bytesDownloaded = argStartAtByte;
        }
    }
}
