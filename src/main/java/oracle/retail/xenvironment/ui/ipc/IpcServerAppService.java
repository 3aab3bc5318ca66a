/*
 * Configures the GUI IPC server from XenvConfig when constructed, setting its port, keystore, key
 * alias and encrypted keystore password, and stops the server through the exit-listener callback
 * when the application shuts down.
 */
package oracle.retail.xenvironment.ui.ipc;

import dtv.ipc.server.Server;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.IXenvExitListener;

public class IpcServerAppService
        implements IXenvExitListener
{

    private final Server _server;

    public IpcServerAppService(Server argServer, XenvConfig argXenvConfig)
    {
        _server = argServer;
        _server.setPort(argXenvConfig.getGuiPort());
        _server.setKeyStore(argXenvConfig.getServerKeystore());
        _server.setKeyAlias(argXenvConfig.getServerKeyalias());
        _server.setKeyStorePassword(argXenvConfig.getEncryptedKeystorePassword());
    }

    @Override
    public void shutDown()
    {
        _server.stopServer();
    }

}
