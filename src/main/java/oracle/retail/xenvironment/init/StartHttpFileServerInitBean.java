/*
 * Starts the HTTPS file server at bootstrap and turns its checked exceptions into unchecked ones,
 * which invoke may throw.
 */
package oracle.retail.xenvironment.init;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;

import javax.inject.Inject;

import oracle.retail.xenvironment.fileserver.HttpsFileServer;

public class StartHttpFileServerInitBean implements IXenvInitBean {
	@Inject
	private HttpsFileServer _httpsFileServer;

	@Override
	public void invoke() {
		try {
			_httpsFileServer.start();
		} catch (IOException ex) {
			// An IOException, such as a port already in use, is reported with the configured port.
			throw new UncheckedIOException("Unable to bind file server port: " + _httpsFileServer.getPort(), ex);
		} catch (GeneralSecurityException ex) {
			// Keystore and SSL context errors end up here.
			throw new RuntimeException(ex);
		}
	}
}
