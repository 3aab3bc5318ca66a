/*
 * Serves a directory tree under a fixed root over HTTP. handle resolves each request path against
 * the canonical root and refuses anything that resolves outside it with 403. It then sends PUT to
 * an upload that goes through a temporary file, GET and HEAD to a byte-range download or a
 * directory listing, and DELETE to removal of a file or an empty directory. For every verb other
 * than PUT, the request body is drained before dispatch. Directory listings are HTML when the
 * Accept header mentions text/html and RSS XML built with JAXB otherwise, and their links are
 * built from the Host header. Responses go through sendResponseHeaders, which stamps a Date header
 * first, and handle closes the exchange once dispatch returns or a runtime exception has been
 * answered with 500.
 */
package oracle.retail.xenvironment.fileserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import dtv.util.FileUtils;
import dtv.util.TemporaryFileSet;
import dtv.util.net.ContentRange;
import dtv.util.net.InetUtils;
import dtv.util.net.htmlfile.HtmlFileListBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import oracle.retail.xenvironment.atoms.update.rss.Channel;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.atoms.update.rss.Item;
import oracle.retail.xenvironment.util.FileInfo;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HTTPFileHandler implements HttpHandler {
    private static final Logger LOG = LogManager.getLogger();

    /** Status code. */
    private static final int STATUS_OK = 200;
    /** Status code. */
    private static final int STATUS_CREATED = 201;
    /** Status code. */
    private static final int STATUS_NO_CONTENT = 204;
    /** Status code. */
    private static final int STATUS_PARTIAL_CONTENT = 206;
    /** Status code. */
    private static final int STATUS_FORBIDDEN = 403;
    /** Status code. */
    private static final int STATUS_NOT_FOUND = 404;
    /** Status code. */
    private static final int STATUS_METHOD_NOT_ALLOWED = 405;
    /** Status code. */
    private static final int STATUS_SERVER_ERROR = 500;

    /** Media type. */
    private static final String MEDIA_TYPE_XML = "text/xml";
    /** Media type. */
    private static final String MEDIA_TYPE_HTML = "text/html";
    /** Media type. */
    private static final String MEDIA_TYPE_TEXT = "text/plain";
    /** Media type. */
    private static final String MEDIA_TYPE_ZIP = "application/zip";
    /** Media type. */
    private static final String MEDIA_TYPE_JAR = "application/java-archive";
    /** Media type. */
    private static final String MEDIA_TYPE_7Z = "application/x-7z-compressed";
    /** Media type. */
    private static final String MEDIA_TYPE_GZIP = "application/gzip";
    /** Media type. */
    private static final String MEDIA_TYPE_JSON = "application/json";
    /** Media type. */
    private static final String MEDIA_TYPE_RSS = "application/rss+xml";
    /** Media type. */
    private static final String MEDIA_TYPE_GENERIC = "application/octet-stream";

    /**
     * Used only to build the fallback host name for listing links when the request has no Host
     * header.
     */
    private final int _port;
    /**
     * Canonical form of the served root. Every request path is resolved against it and must stay
     * beneath it.
     */
    private final File _wwwRoot;

    /**
     * @param argFileToDelete file to delete
     * @return true if successful
     */
    private static boolean deleteIfAllowed(File argFileToDelete) {
        // Directories that still have entries are refused here. File.delete can still return false
        // if the filesystem refuses the removal, and doDelete maps that to 403 as well.
        if (!isDeleteAllowed(argFileToDelete)) {
            return false;
        }
        return argFileToDelete.delete();
    }

    private static String determineContentType(File argFile) {
        // The name is lower-cased before the extension lookup, so "BUILD.ZIP" and "build.zip" both
        // map to application/zip.
        String name = argFile.getName().toLowerCase();
        switch (FileUtils.getExtension(name)) {
            case "gz":
                return MEDIA_TYPE_GZIP;
            case "7z":
                return MEDIA_TYPE_7Z;
            case "jar":
                return MEDIA_TYPE_JAR;
            case "log":
                return MEDIA_TYPE_TEXT;
            case "xml":
                return MEDIA_TYPE_XML;
            case "zip":
                return MEDIA_TYPE_ZIP;
            case "json":
                return MEDIA_TYPE_JSON;
            // An empty extension covers names without one. Only the exact name "passwds" is served
            // as text, and every other extensionless name falls through to
            // application/octet-stream.
            case "":
                if ("passwds".equals(name)) {
                    return MEDIA_TYPE_TEXT;
                }
                // Fall out to use generic type.
                break;
            default:
                // Use Java's content detection.
                String type = URLConnection.getFileNameMap().getContentTypeFor(name);
                if (type != null) {
                    return type;
                }
                // Fall out to use generic type.
        }
        return MEDIA_TYPE_GENERIC;
    }

    private static String determineDirListingMediaType(String acceptHeader) {
        String mediaType = MEDIA_TYPE_RSS;
        if (acceptHeader != null && acceptHeader.toLowerCase().contains(MEDIA_TYPE_HTML)) {
            mediaType = MEDIA_TYPE_HTML;
        }
        return mediaType;
    }

    private static void doDelete(HttpExchange argExchange, File argFileToDelete)
            throws IOException {
        if (!argFileToDelete.exists()) {
            String body = "404/Not Found";
            LOG.error("404/Not Found: " + argFileToDelete.getAbsolutePath());
            // The body is ASCII, so its char length equals the byte count declared in the header.
            sendResponseHeaders(argExchange, STATUS_NOT_FOUND, body.length());
            argExchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
        } else if (deleteIfAllowed(argFileToDelete)) {
            LOG.info("204: " + argFileToDelete.getAbsolutePath());
            // A length of -1 tells HttpExchange there is no response body, which suits 204.
            sendResponseHeaders(argExchange, STATUS_NO_CONTENT, -1);
        } else {
            LOG.error("403/Forbidden: " + argFileToDelete.getAbsolutePath());
            respondForbidden(argExchange);
        }
    }

    private static void doPut(HttpExchange argExchange, File argFile) throws IOException {
        LOG.info("PUT {} -> {}", argExchange.getRequestURI(), argFile.getAbsolutePath());

        // Missing parent directories, including any missing ancestors, are created before the
        // upload, so a PUT can add a new subtree under the root.
        if (!argFile.getParentFile().exists()) {
            LOG.info("Directory [" + argFile.getParentFile()
                    + "] does not exist, creating it.");

            org.apache.commons.io.FileUtils.forceMkdir(argFile.getParentFile());
        }

        // The body is streamed into the set's temporary file. moveToFinalName runs only after both
        // streams are closed, and 201 is sent only after the move returns.
        try (TemporaryFileSet tempFile = new TemporaryFileSet(argFile)) {
            try (InputStream bis = new BufferedInputStream(argExchange.getRequestBody());
                OutputStream bos = FileUtils.getOutputStream(tempFile.getTempFile())) {
                IOUtils.copy(bis, bos);
            }
            tempFile.moveToFinalName();
            // This should really return "403 Forbidden" if the resource is read-only.
            sendResponseHeaders(argExchange, STATUS_CREATED, -1);
        } catch (FileNotFoundException fnfe) {
            LOG.error("File not found.", fnfe);
            sendResponseHeaders(argExchange, STATUS_NOT_FOUND, -1);
        } catch (IOException e) {
            LOG.catching(e);
            sendResponseHeaders(argExchange, STATUS_SERVER_ERROR, -1);
        }
    }

    private static String getRequestHeader(HttpExchange argExchange,
                                                    String argKey,
                                                    Supplier<String> argDefault) {
        // The default supplier is evaluated only when the header is absent or has no values, so
        // the local host name lookup in doGetDirectory happens only then.
        List<String> list = argExchange.getRequestHeaders().get(argKey);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return argDefault.get();
    }

    private static boolean isDeleteAllowed(File f) {
        // Any non-directory may be deleted, including a path that does not exist.
        if (!f.isDirectory()) {
            return true;
        }

        String[] list = f.list();
        // A directory may be deleted only when it is empty. File.list returns null on an I/O
        // error, and that case is also allowed.
        return list == null || list.length == 0;
    }

    /**
     * Reads and discards the whole request body.
     *
     * @param argExchange
     */
    private static void readRequestFully(HttpExchange argExchange) throws IOException {
        // The stream is read to its end and closed before any response is sent for non-PUT
        // requests.
        try (InputStream stream = argExchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            while (stream.read(buffer) != -1) {
                // This exists only to dispose of the request body.
            }
        }
    }

    /**
     * Sends a FORBIDDEN (403) response.
     *
     * @param argExchange
     */
    private static void respondForbidden(HttpExchange argExchange) throws IOException {
        String body = "403/Forbidden";
        sendResponseHeaders(argExchange, STATUS_FORBIDDEN, body.length());
        argExchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendResponseHeaders(HttpExchange argExchange,
                                        int argCode,
                                        long argResponseLength) throws IOException {
        // The Date header is added rather than set, and it must be added before
        // HttpExchange.sendResponseHeaders, because headers cannot change after that call.
        argExchange.getResponseHeaders().add("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        argExchange.sendResponseHeaders(argCode, argResponseLength);
    }

    /**
     * Decodes a URL path as UTF-8.
     *
     * @param s
     */
    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            // This should be impossible!
            throw new Error(ex);
        }

    }

    public HTTPFileHandler(File argWwwRoot, int argPort) throws IOException {
        // Canonicalizing once resolves symbolic links and ".." in the root, so validateFile
        // compares canonical paths on both sides.
        _wwwRoot = argWwwRoot.getCanonicalFile();
        _port = argPort;
    }

    @Override
    public void handle(HttpExchange argExchange) throws IOException {

        String path = argExchange.getRequestURI().getPath();
        // URI.getPath is already percent-decoded. Canonicalization then collapses "..", so with
        // root /srv/www the path "/a/../b.txt" becomes /srv/www/b.txt, while "/../../etc/x" lands
        // outside the root.
        File requestFile = new File(_wwwRoot, path).getCanonicalFile();

        // The containment check runs before any verb is dispatched, and a refused request gets 403
        // without its body being read.
        if (!validateFile(path, requestFile)) {
            respondForbidden(argExchange);
            return;
        }

        String requestMethod = argExchange.getRequestMethod();
        LOG.info("Received {} for {} from {}", requestMethod, requestFile.getAbsolutePath(),
                argExchange.getRemoteAddress());

        try {
            // PUT consumes the request body itself as the upload. Every other verb drains the body
            // first.
            if ("PUT".equals(requestMethod)) {
                doPut(argExchange, requestFile);
            } else {
                readRequestFully(argExchange);
                switch (requestMethod) {
                    case "HEAD":
                        doGet(argExchange, requestFile, true);
                        break;
                    case "GET":
                        doGet(argExchange, requestFile, false);
                        break;
                    case "DELETE":
                        doDelete(argExchange, requestFile);
                        break;
                    default:
                        LOG.error("Encountered unknown verb: {}", argExchange.getRequestMethod());
                        String body = "405/Method Not Allowed";
                        sendResponseHeaders(argExchange, STATUS_METHOD_NOT_ALLOWED, body.length());
                        argExchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
                        break;
                }
            }
        } catch (RuntimeException ex) {
            LOG.error("500:" + requestMethod + " " + path, ex);
            sendResponseHeaders(argExchange, STATUS_SERVER_ERROR, -1);
        }

        argExchange.close();
    }

    private void doGet(HttpExchange argExchange,
                                File argFileToSendToClient,
                                boolean argHeadOnly) throws IOException {
        if (!argFileToSendToClient.exists()) {
            LOG.error("404/File not found: " + argFileToSendToClient.getAbsolutePath());
            String body = "404/Not Found.";
            sendResponseHeaders(argExchange, STATUS_NOT_FOUND, body.length());
            argExchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
        } else if (argFileToSendToClient.isDirectory()) {
            doGetDirectory(argExchange, argFileToSendToClient, argHeadOnly);
        } else {
            LOG.info("200: " + argFileToSendToClient.getAbsolutePath());
            FileRange range;
            // A Range header goes through FileRange.parse. Without one, a range with neither bound
            // is built.
            if (argExchange.getRequestHeaders().containsKey("Range")) {
                range = FileRange.parse(argExchange.getRequestHeaders().getFirst("Range"));
            } else {
                range = new FileRange(null, null);
            }
            range.download(argFileToSendToClient, argExchange, argHeadOnly);
        }
    }

    private void doGetDirectory(HttpExchange argExchange,
                                         File argFileToSendToClient,
                                         boolean argHeadOnly) throws IOException {
        // A missing Accept header defaults to the RSS type, so RSS is the default listing format.
        String acceptHeader = getRequestHeader(argExchange, "Accept", () -> MEDIA_TYPE_RSS);
        String serverKnownAs = getRequestHeader(argExchange, "Host", () ->
                InetUtils.getLocalHostName() + ":" + _port);
        String mediaType = determineDirListingMediaType(acceptHeader);

        // The content type is chosen and added before the listing is built.
        argExchange.getResponseHeaders().add("Content-Type", mediaType);

        try (OutputStream bos = new BufferedOutputStream(argExchange.getResponseBody())) {
            String path = "https://"
                    + serverKnownAs
                    + argExchange.getRequestURI();
            if (!path.endsWith("/")) {
                path = path + "/";
            }

            int recurseLevels = 1;
            FileFilter filter = this::isListableFile;
            // isDeleteAllowed is passed as a per-entry predicate, so the listing uses the same
            // deletability rule as DELETE.
            FileInfo listing = FileInfo.forDirectory(argFileToSendToClient, path, filter, recurseLevels, HTTPFileHandler::isDeleteAllowed);
            String content;
            if (MEDIA_TYPE_HTML.equals(mediaType)) {
                content = new HtmlBuilder(listing).build();
            } else {
                content = new RssBuilder(listing).build();
            }

            byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the character count. HEAD announces
            // the same length but writes no body.
            sendResponseHeaders(argExchange, STATUS_OK, contentBytes.length);
            // HEAD requests do not have bodies.
            if (!argHeadOnly) {
                bos.write(contentBytes);
            }
        } catch (JAXBException e) {
            LOG.catching(e);
            // Ideally, we would have a response header handler that writes the header until
            // we have valid data from the calling method to write the headers and
            // body.  But, since we see this is a problem before the internals
            // of the API blow up, don't worry about it.
        }

    }

    private boolean isListableFile(File argF) {
        // At present, this just strips hidden files
        return !argF.getName().startsWith(".");
    }

    private boolean validateFile(String argPath, File argRequestFile) throws IOException {
        String rootPath = _wwwRoot.getCanonicalPath();
        File f = argRequestFile.getCanonicalFile();
        // The loop walks up from the canonical request file, comparing each ancestor with the
        // root. With root /srv/www, /srv/www/a/b matches at its parent. /etc/passwd goes /etc,
        // then /, then null, and is rejected.
        do {
            if (f.getCanonicalPath().equals(rootPath)) {
                return true;
            }
        } while ((f = f.getParentFile()) != null);

        // path traversal attack check
        LOG.fatal("Path traversal attempt blocked:" + argRequestFile);
        return false;
    }

    /**
     * Holds the requested byte range as a ContentRange, setting only the bounds the client
     * supplied.
     */
    private static class FileRange {
        private ContentRange _contentRange = new ContentRange();

        private static FileRange parse(String argRange) {
            // Assumes a "bytes=" prefix and reads the text after it.
            String range = argRange.substring("bytes=".length());
            Long start;
            Long end;

            // The position of the dash picks the form. "100-199" splits at 3, giving start 100 and
            // end 199. "-500" splits at 0, giving only an end of 500. "100-" has its dash last,
            // giving only a start of 100. A list such as "0-1,5-6" fails in Long.valueOf and ends
            // in handle's 500.
            int split = range.indexOf('-');
            if (split == 0) {
                start = null;
                end = Long.valueOf(range.substring(1));
            } else if (split == (range.length() - 1)) {
                start = Long.valueOf(range.substring(0, range.length() - 1));
                end = null;
            } else {
                start = Long.valueOf(range.substring(0, split));
                end = Long.valueOf(range.substring(split + 1));
            }

            return new FileRange(start, end);
        }

        private FileRange(Long argStart, Long argEnd) {
            if (argStart != null) {
                // The ContentRange setters return a value that must be assigned back, so each
                // result replaces the field.
                _contentRange = _contentRange.setStart(argStart);
            }
            if (argEnd != null) {
                _contentRange = _contentRange.setEnd(argEnd);
            }
        }

        private void download(File argTarget,
                                       HttpExchange argExchange,
                                       boolean argHeadOnly) throws IOException {

            // A start offset at or beyond the file length produces a bodiless 204 instead of a
            // download.
            if (argTarget.length() <= _contentRange.getStart()) {
                sendResponseHeaders(argExchange, STATUS_NO_CONTENT, -1);
                return;
            }

            Headers responseHeaders = argExchange.getResponseHeaders();
            responseHeaders.add("Content-Type", determineContentType(argTarget));
            responseHeaders.add("Accept-Ranges", "bytes");
            // The file length is set before isStart, isEnd, getStart and getEnd are read below,
            // because all four depend on it.
            _contentRange = _contentRange.setLength(argTarget.length());

            int status;

            // 200 is used only when both isStart and isEnd report true. Any other range is
            // answered with 206.
            if (_contentRange.isStart() && _contentRange.isEnd()) {
                status = STATUS_OK;
            } else {
                status = STATUS_PARTIAL_CONTENT;
            }

            responseHeaders.add("Content-Range", _contentRange.toString());
            // The range is inclusive, so start 100 and end 199 declare 100 bytes.
            sendResponseHeaders(argExchange, status, _contentRange.getEnd() - _contentRange.getStart() + 1);

            if (argHeadOnly) {
                return;
            }

            try (InputStream fis = new FileInputStream(argTarget)) {
                //noinspection ResultOfMethodCallIgnored
                fis.skip(_contentRange.getStart());

                try (InputStream ris = new BoundedInputStream(fis, 1 + _contentRange.getEnd() - _contentRange.getStart());
                    OutputStream bos = new BufferedOutputStream(argExchange.getResponseBody())) {
                    IOUtils.copy(ris, bos);
                }
            }
        }
    }

    private static class HtmlBuilder {
        private final FileInfo _directory;

        HtmlBuilder(FileInfo argDirectory) {
            _directory = argDirectory;
        }

        private String build() {
            // Entries with a null size are appended first, in listing order, and sized entries
            // follow in a second pass. RssBuilder treats a null size as a directory.
            HtmlFileListBuilder delegate = new HtmlFileListBuilder(_directory.getName(), "Listing of " + _directory.getName());

            Collection<FileInfo> files = new LinkedList<>();

            for (FileInfo fileInfo : _directory.getList()) {
                if (fileInfo.getSize() == null) {
                    delegate.append(fileInfo);
                } else {
                    files.add(fileInfo);
                }
            }

            for (FileInfo fileInfo : files) {
                delegate.append(fileInfo);
            }

            return delegate.toString();
        }
    }

    private static class RssBuilder {
        private final FileInfo _directory;

        RssBuilder(FileInfo argDirectory) {
            _directory = argDirectory;
        }

        private String build() throws JAXBException {
            LOG.debug("Base URI: {}", _directory.getName());

            EnvRSS rss = new EnvRSS();
            rss.setTitle("Directory Listing");

            Channel channel = new Channel();
            rss.setChannel(channel);

            for (FileInfo currentFile : _directory.getList()) {
                Item item = new Item();
                Long size = currentFile.getSize();
                boolean isDir = size == null;

                item.setDirectory(isDir);
                item.setLength(isDir ? 0 : size);
                item.setLink(_directory.getName() + currentFile.getName());
                item.setTitle(currentFile.getName());

                channel.getItems().add(item);
            }

            // A new JAXB context is created on each build, and the output is marshalled as
            // indented XML into a string.
            JAXBContext context = JAXBContext.newInstance(EnvRSS.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            StringWriter sw = new StringWriter();

            marshaller.marshal(rss, sw);

            return sw.toString();
        }
    }
}
