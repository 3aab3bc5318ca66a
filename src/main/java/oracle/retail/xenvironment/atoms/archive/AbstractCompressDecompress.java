/*
 * Runs a single-file stream transform whose input stream, output stream and progress tracker are
 * supplied by subclasses. Data is copied in chunks of bytes_per_read from the input into a
 * temporary file, which is renamed to the final output name only after both streams close. After
 * the rename, the input is optionally deleted and one hash file is written per algorithm in
 * calculate_hashes. Hash values are read from the SetOfHashes handed to getOutputStream.
 * StatusTracker logs progress in roughly ten-percent steps and supplies the success message.
 */
package oracle.retail.xenvironment.atoms.archive;

import dtv.util.FileUtils;
import dtv.util.TemporaryFileSet;
import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Performs the basic stuff of handling a compression/decompression algorithm.
 */
public abstract class AbstractCompressDecompress extends Atom {

    /**
     * Counts the bytes passed through and the time since construction, and logs progress as a
     * share of the uncompressed size given at construction; subclasses add only getMessage.
     */
    protected static abstract class StatusTracker {
        private final long _beginTimestamp = System.currentTimeMillis();
        private final long _uncompressedSize;

        private long _totalBytesRead = 0;
        private float _lastPercent = 0F;
        private boolean _onePercentLogged = false;
        private long _elapsedTime = 0;

        protected StatusTracker(long argUncompressedSize) {
            this._uncompressedSize = argUncompressedSize;
        }

        protected final void addBytesWritten(int argNumBytesRead) {
            // Elapsed time is refreshed only here, so elapsed() reports the time at the last
            // chunk, not the time it is called.
            this._elapsedTime = System.currentTimeMillis() - this._beginTimestamp;
            this._totalBytesRead += argNumBytesRead;
            this.logUpdate();
        }

        protected long calculateBytesPerSecond(long argByteCount) {
            long elapsedTime = this.elapsed();
            if (elapsedTime > 0L) {
                // Converts milliseconds to a per-second rate; e.g. 5,000,000 bytes over 2,000 ms
                // gives 2,500,000. With zero elapsed time, the raw count is returned instead of
                // dividing by zero.
                return (argByteCount * 1000L) / elapsedTime;
            }
            return argByteCount;
        }

        protected final long elapsed() {
            return this._elapsedTime;
        }

        protected abstract CharSequence getMessage();

        protected final void logUpdate() {
            // A zero uncompressed size makes this float division give infinity or NaN rather than
            // throw.
            float currentPercent = ((float) this._totalBytesRead / this._uncompressedSize) * 100F;

            // Logs when progress has gained ten points over the baseline, or once when it first
            // lands strictly between 1% and 2% (&& binds tighter than ||). E.g. after a 1.5% log
            // the baseline is 0, so the next log comes at 10% or later.
            if (currentPercent >= this._lastPercent + 10F || currentPercent > 1F && currentPercent < 2F && !this._onePercentLogged) {
                long remainingBytes = this._uncompressedSize - this._totalBytesRead;
                // Extrapolates the average time per byte so far; e.g. 1,000,000 of 4,000,000 bytes
                // in 2,000 ms gives 0.002 ms per byte, and the remaining 3,000,000 bytes take 6
                // seconds.
                float estimatedTimeRemainingInSeconds = remainingBytes * (((float) this._elapsedTime / this._totalBytesRead) / 1000.0f);

                LOG.info(() -> "   Progress: " + currentPercent + "% (" + this._totalBytesRead + ") processed at "
                        + ((float) this._totalBytesRead / this._elapsedTime) * 1000 + " bytes/sec."
                        + " Estimated time remaining: " + estimatedTimeRemainingInSeconds);

                // have to record the percent in a localized place
                // because we base the next update on percentage intervals.
                if (this._onePercentLogged) {
                    this._lastPercent = currentPercent;
                } else {
                    // The first log, whichever clause fired it, resets the baseline to 0 so later
                    // ten-point steps count from zero.
                    this._onePercentLogged = true;
                    this._lastPercent = 0F;
                }
            }
        }

        protected final long totalBytesRead() {
            return this._totalBytesRead;
        }

        protected final float uncompressedSize() {
            return this._uncompressedSize;
        }
    }

    private static final Logger LOG = LogManager.getLogger();

    public static final String BYTES_PER_READ = "bytes_per_read";
    public static final String ARCHIVE = "archive";
    public static final String FILE = "file";

    public static final String CALCULATE_HASHES = "calculate_hashes";

    /**
     * Gives the absolute path with FilenameUtils.normalize applied; it is used here only in log
     * lines.
     */
    protected static String normalizedName(File argFile) {
        return FilenameUtils.normalize(argFile.getAbsolutePath());
    }

    protected final int getBytesPerRead() {
        // Defaults to 8 KiB per read when bytes_per_read is not set.
        return this.config().integer(BYTES_PER_READ, () -> 8 * 1024);
    }

    protected final File getInputFile() {
        return XenvFileUtils.toCanonicalFile(this.getInputFileName());
    }

    protected abstract String getInputFileName();

    /**
     *
     * @return The input stream to read the data to archive.
     * @throws IOException
     *     if there is an issue with the associated resource
     */
    protected abstract InputStream getInputStream() throws IOException;

    /**
     *
     * @return The file name, including path, of the archive file.
     */
    protected abstract String getOutputFileName();

    /**
     *
     * @return The output stream to write the archived data.
     */
    protected abstract OutputStream getOutputStream(TemporaryFileSet tempFile, SetOfHashes argHashes) throws IOException;

    /**
     *
     * In the simplest case the returned object just records values passed to it
     * and has the method reporting the status at that time.
     */
    protected abstract StatusTracker makeStatusTracker(File inputFile, TemporaryFileSet tempFile) throws IOException;

    @Override
    protected final ActionResult runAtomImpl() throws IOException {

        File inputFile = getInputFile();

        int bytesPerRead = this.getBytesPerRead();
        SetOfHashes hashes = SetOfHashes.forAlgorithms(getHashAlgorithms());

        try (TemporaryFileSet tempFile = new TemporaryFileSet(getOutputFileName())) {

            LOG.info(() -> "File: " + normalizedName(inputFile));
            LOG.debug(() -> "Bytes per read: " + bytesPerRead);
            LOG.info(() -> "Processing to file: " + normalizedName(tempFile.getFinalFile()));

            // The tracker is created before the streams open, so its clock also counts the time
            // spent opening them.
            StatusTracker status = this.makeStatusTracker(inputFile, tempFile);

            // Try-with-resources closes the output stream first and then the input, both before
            // moveToFinalName, so the output is fully written before the rename.
            try (InputStream inputStream = this.getInputStream(); OutputStream outputStream = this.getOutputStream(tempFile, hashes)) {

                byte[] buffer = new byte[bytesPerRead];

                int numBytesRead;
                // read may return fewer bytes than the buffer holds, so only numBytesRead bytes
                // are written and counted; -1 marks end of stream.
                while ((numBytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, numBytesRead);
                    status.addBytesWritten(numBytesRead);
                }

                outputStream.flush();
            }
            // The rename comes before deletion and hashing, so the input is removed only once the
            // output carries its final name.
            tempFile.moveToFinalName();

            if (this.shouldDeleteAfterProcessing()) {
                LOG.debug("Deleting original file.");

                try {
                    // A failed delete is only logged and does not change the result.
                    Files.delete(inputFile.toPath());
                } catch (IOException ex) {
                    LOG.catching(ex);
                }

            }
            List<String> failedHashes = new LinkedList<>();
            for (String algo : this.getHashAlgorithms()) {
                // E.g. an output of /data/out.gz with SHA-256 gives /data/out.gz.SHA-256.
                String hashFile = tempFile.getFinalFile().getAbsolutePath() + "." + algo;
                try {
                    FileUtils.writeFile(hashFile, hashes.getHash(algo));
                } catch (Exception ex) {
                    // A failed hash write leaves the output and any deletion in place; the result
                    // becomes a warning listing every hash file that failed.
                    LOG.catching(Level.WARN, ex);
                    failedHashes.add(hashFile);
                }
            }
            if (!failedHashes.isEmpty()) {
                return ActionResult.warning(failedHashes.stream()
                        .collect(Collectors.joining(", ", "Errors occurred creating the following hashes: [", "].")));
            }

            return ActionResult.success(status.getMessage());
        }
    }

    protected abstract boolean shouldDeleteAfterProcessing();

    @Override
    protected void validateConfigs() throws FileNotFoundException {
        // The input must exist and must not be a directory; otherwise validation throws
        // FileNotFoundException before anything runs.
        File f = this.getInputFile();
        if (!f.exists() || f.isDirectory()) {
            throw new FileNotFoundException("File does not exist: " + f.getAbsolutePath());
        }
    }

    private String[] getHashAlgorithms() {
        return this.config().array(CALCULATE_HASHES);
    }

}
