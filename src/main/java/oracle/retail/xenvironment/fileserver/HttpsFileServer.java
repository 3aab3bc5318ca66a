/*
 * Serves files from a configured directory over HTTPS, with every request checked by basic
 * authentication against an injected validator. The setters supply the port, backlog, threads,
 * keep-alive, keystore password and root directory, and must be called before start. start builds
 * an SSL context from the configured JKS keystore, creates the server, attaches a lazily created
 * thread pool and mounts one handler at the root. close stops the server at once and shuts the
 * pool down.
 */
package oracle.retail.xenvironment.fileserver;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import dtv.ipc.server.IHttpAuthorizationValidator;
import dtv.util.crypto.EncString;
import dtv.util.net.SslUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvThreadPoolExecutor;

public class HttpsFileServer implements AutoCloseable {
    /**
     * Used only to name the host in getBaseUrl and for getHostAddress; makeHttpsServer binds the
     * wildcard address, not this one.
     */
    private final InetAddress _hostAddress = InetAddress.getLoopbackAddress();

    /**
     * Passed straight to HttpsServer.create, where the default of 0 or any negative value makes
     * the JDK use its system default backlog.
     */
    private int _connectionBacklogSize;
    private HttpsServer _httpServer;
    private ExecutorService _executor;
    @Inject
    private IHttpAuthorizationValidator _authValidator;
    private EncString _keystorePassword;
    private int _numberOfThreads = 5;
    private int _keepAliveSeconds = 60;
    private int _port;
    private File _wwwRoot;
    @Inject
    private XenvConfig _xenvConfig;

    @Override
    public void close() {
        // Both fields are nulled after shutdown, so a second close does nothing and a later
        // getExecutor builds a fresh pool.
        if (_httpServer != null) {
            _httpServer.stop(0);
            _httpServer = null;
        }
        if (_executor != null) {
            // shutdownNow also interrupts handler threads that are still serving requests.
            _executor.shutdownNow();
            _executor = null;
        }
    }

    public String getBaseUrl() {
        // Works only between start and close, because _httpServer is null otherwise; it reads the
        // bound port, so with _port 0 it reports the port the OS picked.
        return "https://" + _hostAddress.getHostName() + ":" + _httpServer.getAddress().getPort() + "/";
    }

    /**
     * @return the port
     */
    public int getPort() {
        // Returns the configured port, which differs from the bound one when it is 0.
        return _port;
    }

    /**
     * @param argBacklog the connectionBacklog to set
     */
    public void setConnectionBacklogSize(int argBacklog) {
        _connectionBacklogSize = argBacklog;
    }

    public void setKeepAliveSeconds(int argKeepAliveSeconds) {
        _keepAliveSeconds = argKeepAliveSeconds;
    }

    public void setKeystorePassword(EncString argKeystorePassword) {
        _keystorePassword = argKeystorePassword;
    }

    /**
     * @param argNumberOfThreads the numberOfThreads to set
     */
    public void setNumberOfThreads(int argNumberOfThreads) {
        _numberOfThreads = argNumberOfThreads;
    }

    public void setPort(int argPort) {
        _port = argPort;
    }

    /**
     * @param argWwwRoot the wwwRoot to set
     */
    public void setWwwRoot(File argWwwRoot) {
        _wwwRoot = argWwwRoot;
    }

    public void start() throws IOException, GeneralSecurityException {
        // Built first, so a bad keystore or password fails before any port is bound.
        SSLContext sslContext = makeSslContext();

        _httpServer = makeHttpsServer();
        _httpServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        _httpServer.setExecutor(getExecutor());
        // A single root context sends every request path to the file handler over _wwwRoot.
        HttpContext httpContext = _httpServer.createContext("/", new HTTPFileHandler(_wwwRoot, _port));
        httpContext.setAuthenticator(makeAuthenticator());
        _httpServer.start();
    }

    public void stop(int delay) {
        _httpServer.stop(delay);
    }

    /**
     * @return the connectionBacklog
     */
    protected int getConnectionBacklogSize() {
        return _connectionBacklogSize;
    }

    protected synchronized Executor getExecutor() {
        // Synchronized so concurrent callers share one pool until close clears the field.
        if (_executor == null) {
            _executor = makeExecutor();
        }

        return _executor;
    }

    /**
     * @return the hostAddress
     */
    protected InetAddress getHostAddress() {
        return _hostAddress;
    }

    /**
     * @return the numberOfThreads
     */
    protected int getNumberOfThreads() {
        return _numberOfThreads;
    }

    protected Authenticator makeAuthenticator() {
        return new BasicAuthenticator(_authValidator, "Xenvironment");
    }

    protected HttpsServer makeHttpsServer() throws IOException {
        // The port-only constructor listens on all local interfaces, and port 0 takes an ephemeral
        // port.
        InetSocketAddress socketAddress = new InetSocketAddress(_port);
        return  HttpsServer.create(socketAddress, _connectionBacklogSize);
    }

    protected SSLContext makeSslContext() throws GeneralSecurityException, IOException {
        // setup the key manager factory
        KeyStore ks = KeyStore.getInstance("JKS");
        // The same password unlocks the keystore and its keys; the finally block zeroes this copy
        // even when loading or init throws.
        char[] pwd = EncString.getSensitiveDataChars(_keystorePassword);

        try {
            try (FileInputStream stream = new FileInputStream(_xenvConfig.getServerKeystore())) {
                ks.load(stream, pwd);
            }

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pwd);
            KeyManager[] keyManagers = kmf.getKeyManagers();

            return SslUtils.getSSLContext(keyManagers, null, new SecureRandom());
        } finally {
            Arrays.fill(pwd, '\0');
        }
    }

    private ExecutorService makeExecutor() {
        // Clamps bad settings before building the pool: 0 threads becomes 1 and a keep-alive of -5
        // becomes 0.
        return new XenvThreadPoolExecutor(1, _numberOfThreads < 1 ? 1 : _numberOfThreads,
                _keepAliveSeconds < 0 ? 0L : _keepAliveSeconds, "FileServer");
    }
}
