/*
 * Manages support capture archives under /supportcap. POST runs the configured capture action, GET
 * lists .tar.gz files from the capture directory and its archive directory, and GET or DELETE by
 * filename serves or removes one file. A requested filename is resolved against the capture
 * directory first and the archive directory second, and any result whose parent is not exactly one
 * of those two directories is refused.
 */
package oracle.retail.xenvironment.webui.rest;

import dtv.ipc.ActionState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.DELETE;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.FileInfo;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Provides an endpoint wherein files may be found and downloaded.
 */
@Path("/supportcap")
@Component
public class SupportCaptureResource {

    protected static final String URI = "/supportcap";

    private static final Logger LOG = LogManager.getLogger(SupportCaptureResource.class);

    /**
     * Name of the action that POST runs, set through setSupportCapAction.
     */
    private String _supportCapAction;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private ActionFactory _actionFactory;

    /**
     * Deleting a name that exists in neither directory still returns 204, because deleteIfExists
     * does nothing for a missing file; an I/O failure is logged and rethrown.
     */
    @DELETE
    @Path("{filename}")
    public Response deleteSupportCaptureFile(@PathParam("filename") final String argFilename) throws IOException {
        File f = getFileFromFilename(argFilename);

        throwExceptionIfFileUnsafe(f);

        LOG.info("Deleting file: " + f);
        try {
            Files.deleteIfExists(f.toPath());
        }
        catch (IOException ex) {
            throw LOG.throwing(ex);
        }
        return Response.noContent().build();
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response doSupportCapture() {
        // The status follows the action: 200 only for SUCCESS and 500 for any other state, with
        // the ActionResult as the body either way.
        ActionResult result = _actionFactory.executeAction(_supportCapAction, new HashMap<>(), Optional.empty(), Optional.empty());
        Response.Status status = result.getActionState() == ActionState.SUCCESS
                ? Response.Status.OK
                : Response.Status.INTERNAL_SERVER_ERROR;
        return Response.status(status).entity(result).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getFileList() {
        File directory = _xenvConfig.getSupportCapturePath();
        // A missing capture directory yields an empty list without the archive directory being
        // read.
        if (!directory.exists()) {
            return Response.ok(new ArrayList<FileInfo>(), MediaType.APPLICATION_JSON).build();
        }
        FileInfo dirInfo = FileInfo.forDirectory(directory, directory.getName(), file -> file.getName().endsWith(".tar.gz"), 1);
        List<FileInfo> files = new ArrayList<>(dirInfo.getList());
        // Add archived captures
        File archiveDirectory = _xenvConfig.getSupportCaptureArchivePath();
        if (archiveDirectory.exists()) {
            FileInfo archiveDirInfo = FileInfo.forDirectory(
                    archiveDirectory,
                    archiveDirectory.getName(),
                    file -> file.getName().endsWith(".tar.gz"),
                    1);
            files.addAll(archiveDirInfo.getList());
        }
        // Entries from both directories are merged and sorted newest first by modification time.
        files.sort(Comparator.comparing(FileInfo::getModified).reversed());
        return Response.ok(files, MediaType.APPLICATION_JSON).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @Path("{filename}")
    public Response getSupportCaptureFile(@PathParam("filename") final String argFilename) {
        File f = getFileFromFilename(argFilename);

        throwExceptionIfFileUnsafe(f);

        if (!f.exists()) {
            throw LOG.throwing(new NotFoundException("File not found."));
        }
        LOG.info("Serving support capture file: " + f);
        // The file is opened only when the response body is written and is closed after the copy;
        // Content-Length is the size read when the response is built.
        StreamingOutput so = output -> {
            try (InputStream fis = new FileInputStream(f)) {
                IOUtils.copyLarge(fis, output);
            }
        };
        return Response.ok(so)
                .header(HttpHeaders.CONTENT_LENGTH, f.length())
                .build();
    }

    public void setSupportCapAction(final String argSupportCapAction) {
        _supportCapAction = argSupportCapAction;
    }

    private File getFileFromFilename(final String argFilename) {
        // Prefers the capture directory when the file exists there; otherwise returns the
        // archive-directory path whether or not that file exists, so callers check existence
        // themselves.
        return Optional.of(new File(_xenvConfig.getSupportCapturePath(), argFilename))
                .filter(File::exists)
                .orElse(new File(_xenvConfig.getSupportCaptureArchivePath(), argFilename));
    }

    private void throwExceptionIfFileUnsafe(final File argFile) {
        // getAbsoluteFile does not normalise the path, so a name like ../x.tar.gz gives the parent
        // <capture>/.., which equals neither directory and is refused with 403; sub/x.tar.gz, with
        // the parent <capture>/sub, is refused the same way.
        String specifiedFilePath = argFile.getAbsoluteFile().getParent();
        String supportCapturePath = _xenvConfig.getSupportCapturePath().getAbsolutePath();
        String supportCaptureArchivePath = _xenvConfig.getSupportCaptureArchivePath().getAbsolutePath();
        if (!specifiedFilePath.equals(supportCapturePath) && !specifiedFilePath.equals(supportCaptureArchivePath)) {
            throw LOG.throwing(new ForbiddenException("File is not in the correct directory."));
        }
    }
}
