/*
 * Builds and sends a register's outgoing registration traffic and, on the lead, broadcasts of the
 * registration database to the other registers. A non-lead calls sendRegistration and stop to
 * register and unregister with the lead: a temporary store register uses websocket messages, and
 * any other register uses IPC, merging the lead's reply into RegistrationDataManager. On the lead,
 * start launches a worker that waits on a one-slot queue filled by triggerBroadcast, runs
 * doBroadcast, then sleeps for the throttle gap, so bursts of triggers collapse into few
 * broadcasts. The path from setRestPath is appended to every REST broadcast URL, so it needs
 * setting before the first REST broadcast.
 */
package oracle.retail.xenvironment.registration;

import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.client.IIPCClient;
import dtv.ipc.client.IPCClientResponse;
import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.crypto.DtvKeyStoreException;
import dtv.util.crypto.EncString;
import dtv.util.net.DtvHostnameVerifier;
import dtv.util.net.SslUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.retail.xenvironment.XenvRole;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager.RegisterFilter;
import oracle.retail.xenvironment.util.XenvContainerUtils;
import oracle.retail.xenvironment.util.XenvThreadPoolExecutor;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.UnregisterMessage;
import oracle.retail.xstore.jaxrs.auth.client.BasicAuthFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Population and sending of outgoing registration and broadcast IPC.
 *
 */
public class RegistrationSender {
  private static final Logger LOG = LogManager.getLogger(RegistrationSender.class);

  /**
   * doIPCCall asks the IPC client to try each lead call up to 3 times, with 2000 ms between tries.
   */
  private static final int NUMBER_OF_ATTEMPTS = 3;
  private static final int MILLIS_BETWEEN_ATTEMPTS = 2000;

  /**
   * Capacity 1 is the throttle: triggerBroadcast's offer adds a token only when the slot is empty,
   * so any number of triggers that arrive while one is pending or the worker sleeps lead to a
   * single further broadcast.
   */
  private final BlockingQueue<Object> _needsBroadcast = new LinkedBlockingQueue<>(1);
  /**
   * Set only when start runs on the lead, and cleared by stop to end the worker loop.
   */
  private final AtomicBoolean _running = new AtomicBoolean();

  @Inject
  private IIPCClient _ipcClient;
  @Inject
  private IIpcSecretHolder _secretHolder;
  @Inject
  private RegistrationDataManager _registrationDataManager;
  @Inject
  private XenvConfig _xenvConfig;
  @Inject
  private XenvThreadPoolExecutor _exec;

  /**
   * Stays null unless start ran on the lead with a positive throttle; stop cancels it.
   */
  private Future<Object> _broadcastTask;
  private String _restPath;

  /**
   * Push the registration database to the other registers right away.
   */
  public void doOutOfBandBroadcast() {
    // Runs doBroadcast on the caller's thread, skipping the queue and the throttle delay; because
    // doBroadcast is synchronized, this call waits if the worker is in the middle of a broadcast.
    doBroadcast();
  }

  /**
   * Send this engine's register data to the lead.
   */
  public void sendRegistration() {
    try {
      SystemInformation localData = _registrationDataManager.getLocalRegisterData();
      // A temporary store register gets no reply here; other registers call the lead's 'register'
      // IPC method, and the reply refreshes the local database in callLeadIpcMethod.
      if (_xenvConfig.isTempStoreRegister()) {
        LOG.info("Sending registration data via websocket to lead...");
        XenvWebSocketMessenger.getInstance().sendXenvMessage(_registrationDataManager.getLocalRegisterData());
      } else {
        LOG.info("Sending registration data to lead at " + _xenvConfig.getXenvLeadName() + "...");
        callLeadIpcMethod("register", "data", localData.forIpc());
      }
    } catch (IOException e) {
      // A failure to serialize or send is logged only and is not retried here.
      LOG.catching(e);
    }
  }

  /**
   * Set the REST path for this sender.
   *
   * @param argRestPath
   *          The REST path
   */
  public void setRestPath(String argRestPath) {
    _restPath = argRestPath;
  }

  /**
   * If the lead, start the registration broadcast receiver and create the broadcast task.
   */
  public void start() {
    // Only the lead broadcasts; on any other register, start does nothing.
    if (_xenvConfig.isLead()) {
      _running.set(true);
      // Example: a throttle of 5 seconds gives 5000 ms, so broadcasts from the worker start at
      // least 5 seconds apart. Zero or a negative value means no worker runs, and later triggers
      // then only fill the queue slot.
      long broadcastGap = TimeUnit.SECONDS.toMillis(_xenvConfig.getRegistrationBroadcastThrottleSeconds());
      if (broadcastGap > 0) {
        _broadcastTask = _exec.submit(() -> {
          while (_running.get()) {
            // after being triggered, throttle by waiting
            _needsBroadcast.take();
            try {
              doBroadcast();
            } catch (RuntimeException e) {
              LOG.catching(e);
            }
            Thread.sleep(broadcastGap);
          }
          return null;
        });
      } else {
        LOG.info("Registration broadcast is disabled.");
      }
    }
  }

  /**
   * Stop the registration broadcast receiver, cancel the broadcast task, and send un-register
   * message.
   * 
   */
  public void stop() throws IOException {
    if (_xenvConfig.isLead()) {
      _running.set(false);
      // Copied to a local so the null check and the cancel see the same reference.
      Future<Object> task = _broadcastTask;
      if (task != null) {
        // The interrupt is needed because the worker may be blocked in take and would not
        // otherwise notice that _running changed.
        task.cancel(true);
      }
    } else {
      // A non-lead announces its departure to the lead; the lead only stops broadcasting and sends
      // no message.
      String regNum = String.valueOf(_registrationDataManager.getLocalRegisterData().getRegNum());
      if (_xenvConfig.isTempStoreRegister()) {
        LOG.info("Un-registering with lead via websocket to lead...");
        XenvWebSocketMessenger.getInstance().sendXenvMessage(new UnregisterMessage(Long.valueOf(regNum)));
      } else {
        LOG.info("Un-registering with lead at " + _xenvConfig.getXenvLeadName() + "...");
        callLeadIpcMethod("unregister", "regNum", regNum);
      }
    }
  }

  /**
   * Posts the full device map as JSON over HTTPS to one register, at its IP, a fixed port and
   * _restPath, with basic authentication using the current IPC secret. A new client is built for
   * each call and closed in finally blocks, response first, so nothing stays open after a failure.
   * A non-OK status is logged, and key-store, TLS and JAX-RS processing errors are logged rather
   * than thrown.
   */
  void sendRegistrationDataViaREST(IHostConnectInfo argHost) {
    try {
      SSLContext sslContext = SslUtils.getDefaultSSLContext();
      BasicAuthFilter authFilter = new BasicAuthFilter("IPC2",
          EncString.getSensitiveData(_secretHolder.currentPassword()).toCharArray());
      Client client = ClientBuilder.newBuilder().hostnameVerifier(new DtvHostnameVerifier()).sslContext(sslContext)
          .register(authFilter).build();
      try {
        WebTarget webTarget = client.target("https://" + argHost.getIpAddress() + ":" + 9098 + _restPath);
        LOG.debug("Pushing registration data via REST to [" + webTarget.getUri() + "]");

        Response resp = webTarget.request(MediaType.APPLICATION_JSON)
            .post(Entity.json(new SystemInformationMap(_registrationDataManager.getDeviceMap()).toJson()));
        try {
          if (resp.getStatus() != Response.Status.OK.getStatusCode()) {
            LOG.error("Unable to send message: " + resp);
          }
        } finally {
          resp.close();
        }
      } finally {
        client.close();
      }
    } catch (DtvKeyStoreException | KeyManagementException | NoSuchAlgorithmException | ProcessingException ex) {
      LOG.catching(ex);
    }
  }

  void setIPCClient(IIPCClient argIPCClient) {
    _ipcClient = argIPCClient;
  }

  /**
   * Never blocks: if a token is already waiting, offer returns false and this trigger merges with
   * the pending one.
   */
  void triggerBroadcast() {
    _needsBroadcast.offer(new Object());
  }

  /**
   * Sends one key/value parameter to the lead. For a non-lead 'register' call that got a reply, it
   * replaces the whole local registration database with the lead's copy. A parse failure returns
   * without touching the data; a DNS failure only skips the IP override.
   */
  private void callLeadIpcMethod(String method, String key, String value) {
    Map<String, String> params = Collections.singletonMap(key, value);
    IPCClientResponse resp = doIPCCall(_xenvConfig.getLeadHostInfo(), method, params);

    if (!_xenvConfig.isLead() && resp != null && !method.equalsIgnoreCase("unregister")) {
      LOG.info("Updating registration database with information returned from lead.");
      Map<Long, SystemInformation> sysInfoMap;
      try {
        sysInfoMap = SystemInformationMap.fromIpc(resp.getParamMap().get(RegistrationService.IPC_FIELD_REGISTER_DATA));
      } catch (IOException ex) {
        LOG.catching(ex);
        return;
      }

      // Outside a container, the lead's entry takes the address this register resolves for the
      // configured lead host name, replacing the IP the lead reported; only the first entry with
      // the lead role is changed.
      if (_xenvConfig.registrationOverrideRemoteIp() && !XenvContainerUtils.isRunningInsideContainer()) {
        try {
          String leadIp = InetAddress.getByName(_xenvConfig.getLeadHostInfo().getHostName()).getHostAddress();
          LOG.debug(() -> "Lead register IP address: " + leadIp);
          for (Map.Entry<Long, SystemInformation> entry : sysInfoMap.entrySet()) {
            if (XenvRole.lead.name().equalsIgnoreCase(entry.getValue().getRole())) {
              entry.getValue().setIp(leadIp);
              break;
            }
          }
        } catch (UnknownHostException ex) {
          LOG.error("Unable to look up lead register IP in DNS.  This may cause trouble with registration and IPC.");
        }
      }
      _registrationDataManager.setAllData(sysInfoMap);
    }
  }

  private synchronized void doBroadcast() {
    // Targets every active register except this one and the lead.
    Iterable<SystemInformation> sis = _registrationDataManager
        .getData(RegisterFilter.EXCLUDE_INACTIVE, RegisterFilter.EXCLUDE_LOCAL, RegisterFilter.EXCLUDE_LEAD)::iterator;
    for (SystemInformation value : sis) {
      // Extension store servers get the complete register list, active or not, as a websocket
      // message through the shared messenger; all other targets get the device map over REST. An
      // IOException on one websocket send is logged and the loop continues.
      if (value.isExtensionStoreServer()) {
        LOG.info("Pushing registration database to register #" + value.getRegNum() + " via websocket.");
        try {
          XenvWebSocketMessenger.getInstance()
              .sendXenvMessage(new Registers(_registrationDataManager.getData().collect(Collectors.toList())));
        } catch (IOException e) {
          LOG.catching(e);
        }
      } else {
        IHostConnectInfo hostInfo = value.asEngineConnectInfo();
        LOG.info("Pushing registration database to register #" + value.getRegNum() + " at " + hostInfo.getIpAddress());
        sendRegistrationDataViaREST(hostInfo);
      }
    }
  }

  /**
   * Every setting is applied before each call because the single injected client is reused. Any
   * exception produces null, which callLeadIpcMethod treats as no reply.
   */
  private IPCClientResponse doIPCCall(IHostConnectInfo argHost, String argMethod, Map<String, String> argParamMap) {
    _ipcClient.setConnectionEndpoint(argHost, "/registration");
    _ipcClient.setMethod(argMethod);
    _ipcClient.setParameterMap(argParamMap);
    _ipcClient.setLogFullExceptions(false);
    _ipcClient.setNumberOfAttempts(NUMBER_OF_ATTEMPTS);
    _ipcClient.setMillisBetweenAttempts(MILLIS_BETWEEN_ATTEMPTS);
    try {
      return _ipcClient.call();
    } catch (IPCException e) {
      // An IPCException gets a short WARN line, with the stack trace only at DEBUG; any other
      // exception is logged in full.
      LOG.log(Level.WARN, "Unable to send: " + e);
      LOG.catching(Level.DEBUG, e);
    } catch (Exception e) {
      LOG.catching(e);
    }
    return null;
  }

}
