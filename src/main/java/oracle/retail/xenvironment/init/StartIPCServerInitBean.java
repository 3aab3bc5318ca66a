/*
 * Starts the IPC server at bootstrap and rethrows its checked exceptions as unchecked ones, so a
 * failure propagates out of invoke.
 */
package oracle.retail.xenvironment.init;

import dtv.ipc.server.Server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;

import javax.inject.Inject;

public class StartIPCServerInitBean implements IXenvInitBean {
	@Inject
	private Server _ipcServer;

	@Override
	public void invoke() {
		try {
			_ipcServer.startServer();
		} catch (IOException ex) {
			// The message carries the server's port to show which bind failed.
			throw new UncheckedIOException("Unable to bind IPC server port: " + _ipcServer.getPort(), ex);
		} catch (GeneralSecurityException ex) {
			throw new RuntimeException(ex);
		}
	}
}
