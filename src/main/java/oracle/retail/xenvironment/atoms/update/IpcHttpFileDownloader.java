/*
 * An HTTP file downloader that uses the cipher manager's client code as its user name and takes
 * its password from the injected IPC secret holder.
 */
package oracle.retail.xenvironment.atoms.update;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.net.download.HttpFileDownloader;

public class IpcHttpFileDownloader extends HttpFileDownloader {

    public IpcHttpFileDownloader(IIpcSecretHolder argSecretHolder) {
        String userName = SecretKeyCipherManager.getInstance().getClientCode();
        setUserName(userName);
        setPasswordHolder(argSecretHolder);
    }
}
