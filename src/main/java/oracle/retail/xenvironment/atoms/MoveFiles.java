/*
 * Supplies the per-file step for the base file processor: each file moves into the destination
 * directory under the same name, replacing an existing file and requiring an atomic move.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Moves files from source directory to destination directory
 */
public class MoveFiles extends AbstractFileProcessor {

    @Override
    protected String getProcessName() {
        return "move";
    }

    @Override
    protected void processFile(File argDestinationDir, File argFile) throws IOException {
        // ATOMIC_MOVE makes the call throw AtomicMoveNotSupportedException where the file system
        // cannot move atomically, for example across file systems.
        Files.move(argFile.toPath(), argDestinationDir.toPath().resolve(argFile.getName()),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
