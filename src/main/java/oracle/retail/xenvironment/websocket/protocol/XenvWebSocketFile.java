/*
 * Describes one file to sync to the register: its path under the web root, its gzipped then
 * Base64-encoded contents, its SHA-512 hash, and an optional action with parameters. The File
 * constructor builds all of these from disk. The annotated constructor rebuilds them from values
 * that arrive already encoded.
 */
package oracle.retail.xenvironment.websocket.protocol;

import dtv.util.Base64;
import dtv.util.net.download.SetOfHashes;
import dtv.util.zip.GZipUtils;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Container object representing an individual file to be included / synchronized with the client register
 */
public class XenvWebSocketFile extends AbstractXenvWebSocketMessage {

	public final String _encodedFileData;
	public final String _filePath;
	public final String _sha512hash;
	public final String _handleAction;
	public final Map<String, String> _handleActionParams;

	/**
	 * Constructor
	 * @param wwwRootRelativePath
	 * @param argFile
	 * @throws IOException
	 */
	public XenvWebSocketFile(String wwwRootRelativePath, File argFile) throws IOException {
		super();
		// Files read from disk never carry an action, so they get an empty action string and an
		// empty map.
		_handleAction = "";
		_handleActionParams = new HashMap<>();
		// A trailing slash is added only when missing. For example, "www/js" and "www/js/" both
		// become "www/js/app.js" for a file named app.js.
		String normalizedPath = wwwRootRelativePath;
		if (!wwwRootRelativePath.endsWith("/")) {
			normalizedPath += "/";
		}
		_filePath = normalizedPath + argFile.getName();

		// The whole file is read into memory, compressed, and then encoded.
		byte[] bytes = FileUtils.readFileToByteArray(argFile);
		_encodedFileData = Base64.byteArrayToBase64(GZipUtils.zip(bytes));

		// The hash comes from the File itself through SetOfHashes, not from the compressed or
		// encoded data.
		SetOfHashes hashes = new SetOfHashes();
		hashes.update(argFile);
		_sha512hash = hashes.getHash("SHA-512");

	}

	/**
	 * Without an explicit super() call, Java still runs the no-arg base constructor, so this
	 * object also gets a random message ID.
	 */
	@ConstructorProperties({"filePath", "sha512hash", "contents", "handleAction", "handleActionParams"})
	public XenvWebSocketFile(String argFilePath, String argSha512hash, String argContents, String argHandleAction, Map<String, String> argHandleActionParams) {
		_encodedFileData = argContents;
		_filePath = argFilePath;
		_sha512hash = argSha512hash;
		_handleAction = argHandleAction;
		// A null map becomes an empty mutable map. Any other map is stored as a read-only view.
		if (argHandleActionParams == null) {
			_handleActionParams = new HashMap<>();
		} else {
			_handleActionParams = Collections.unmodifiableMap(argHandleActionParams);
		}
	}
}
