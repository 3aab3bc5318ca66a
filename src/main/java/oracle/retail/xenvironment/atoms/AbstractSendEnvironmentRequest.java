package oracle.retail.xenvironment.atoms;

import dtv.ipc.IHostConnectInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Atom implementation that sends a request to the xenvironment listener service
 *
 */
public abstract class AbstractSendEnvironmentRequest
    extends AbstractRollingCloseAwareAtom {

  private static final Logger LOG = LogManager.getLogger();

  /** The action to send */
  public static final String ACTION = "action";

  /** The arguments to send */
  public static final String ARGS = "args";

  /** The timeout for reading response from request. */
  public static final String RESPONSE_TIMEOUT_SECONDS = "response_timeout";

  /** Whether should wait for response. */
  public static final String SHOULD_WAIT = "wait_for_response";

  @Inject
  private IpcMessageHelper _msgHelper;

  /**
   * Get the action to send
   * 
   * @return the action
   */
  protected String getActionToSend() {
    return config().get(ACTION);
  }

  /**
   * Get arguments to send from the configuration arguments, plus the rolling close flag.
   * 
   * @return the arguments to pass
   */
  protected Map<String, String> getMessageParameters() {
    // The flag is put after the configured args, so an isRollingClose key in args is always
    // overwritten.
    Map<String, String> paramMap = config().getMap(ARGS);
    paramMap.put("isRollingClose", String.valueOf(isRollingClose()));
    return paramMap;
  }

  @Override
  protected void validateConfigs() {
    // Only action is asserted here; args, response_timeout and wait_for_response are read without
    // checks.
    assertSet(ACTION);
  }

  /**
   * Sends the requested message to the xenvironment listener service
   *
   * @param argHostInfo
   *          required to connect to host/port.
   */
  void sendMessage(IHostConnectInfo argHostInfo) {
    Map<String, String> response;

    // With wait_for_response set, this blocks for up to response_timeout; otherwise it returns
    // without waiting for a reply.
    if (shouldWait()) {
      response = _msgHelper.sendMessageToXenvironmentEngine(argHostInfo,
                                                            getActionToSend(),
                                                            getMessageParameters(),
                                                            TimeUnit.MILLISECONDS,
                                                            getReadTimeoutMillis());
    } else {
      response = _msgHelper.sendMessageToXenvironmentEngineNoWait(argHostInfo,
                                                                  getActionToSend(),
                                                                  getMessageParameters());
    }

    // The response is only logged, and a null response is skipped; the method returns nothing in
    // either case.
    if (response != null) {
      LOG.info(() -> "Remote register [" + argHostInfo.getFqdn()
                     + "] returned state: " + response.get("methodState"));
    }
  }

  private int getReadTimeoutMillis() {
    // The timeout is configured in seconds and sent in milliseconds, e.g. 30 becomes 30000.
    return config().secondsToIntMillis(RESPONSE_TIMEOUT_SECONDS);
  }

  private boolean shouldWait() {
    return config().bool(SHOULD_WAIT);
  }

}
