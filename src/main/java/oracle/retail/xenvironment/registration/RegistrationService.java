/*
 * Handles the registration IPC methods a register receives: 'register' and 'unregister' from
 * registers that name this one as lead, and 'registrationDataUpdate' broadcasts from the lead.
 * Each branch checks whether this register is the lead, and only logs an error when a request
 * reaches the wrong role. Changes on the lead call RegistrationSender.triggerBroadcast, so the
 * throttled worker pushes the new database to the other registers.
 */
package oracle.retail.xenvironment.registration;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvContainerUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receiver of incoming registration and broadcast IPC.
 *
 */
public class RegistrationService implements IIpcService {

  static final String IPC_FIELD_REGISTER_DATA = "registerData";
  private static final String DATA = "data";
  private static final String REG_NUM = "regNum";

  private static final Logger LOG = LogManager.getLogger(RegistrationService.class);

  @Inject
  private RegistrationDataManager _registrationDataManager;

  @Inject
  private XenvConfig _xenvConfig;

  @Inject
  private RegistrationSender _registrationSender;

  @Override
  public Map<String, String> invoke(IpcRequest argRequest) {
    // The map stays empty except after a successful 'register' on the lead; a null or unknown
    // method also returns it empty.
    Map<String, String> retMap = new HashMap<>();
    String method = argRequest.getMethod();
    if (method != null) {
      switch (method) {
      case "register":
        try {
          // The recorded IP is the address the request came from, or null inside a container, so
          // any IP the register reported about itself is not kept.
          SystemInformation sysInfo = SystemInformation.fromIpc(argRequest.getParams().get(DATA));
          if (XenvContainerUtils.isRunningInsideContainer()) {
            sysInfo.setIp(null);
          } else {
            sysInfo.setIp(argRequest.getRequesterIpAddress());
          }
          if (_xenvConfig.isLead()) {
            LOG.info("Received registration from register #" + sysInfo.getRegNum());
            if (_xenvConfig.registrationOverrideRemoteIp() && !XenvContainerUtils.isRunningInsideContainer()) {
              LOG.debug("Remote register IP address: " + argRequest.getRequesterIpAddress());
              sysInfo.setIp(argRequest.getRequesterIpAddress());
            }
            // Stored under the register number the caller reported, and then a broadcast is
            // requested. The reply carries the full serialized database under registerData, which
            // RegistrationSender.callLeadIpcMethod reads back.
            _registrationDataManager.setDataForRegister(sysInfo.getRegNum(), sysInfo);
            _registrationSender.triggerBroadcast();
            try {
              retMap.put(IPC_FIELD_REGISTER_DATA, _registrationDataManager.serializeRegisterData());
            } catch (IOException ex) {
              LOG.catching(ex);
            }
          } else {
            LOG.error("Register #" + sysInfo.getRegNum() + " may have the wrong lead configured - it tried to register with me!");
          }
        } catch (IOException e) {
          LOG.catching(e);
        }
        break;
      case "unregister":
        String regNumParam = argRequest.getParams().get(REG_NUM);
        if (_xenvConfig.isLead()) {
          LOG.info("Received un-registration from register #" + regNumParam);
          // The number arrives as the string built in RegistrationSender.stop and is parsed back
          // to a Long.
          _registrationDataManager.makeRegisterInactive(Long.valueOf(regNumParam));
          _registrationSender.triggerBroadcast();
        } else {
          LOG.error("Register #" + regNumParam + " may have the wrong lead configured - it tried to unregister with me!");
        }
        break;
      case "registrationDataUpdate":
        LOG.info("Received registration broadcast.");
        if (_xenvConfig.isLead()) {
          LOG.error("Engine at " + argRequest.getRequesterIpAddress()
              + " may have the wrong lead configured - it is broadcasting registration Data to me!");
        } else {
          try {
            // A non-lead replaces its whole database with the broadcast copy. With the IP override
            // on, the lead's entry then takes the address the broadcast came from, without the
            // container check used on the register path.
            _registrationDataManager.setAllData(SystemInformationMap.fromIpc(argRequest.getParams().get(IPC_FIELD_REGISTER_DATA)));
            if (_xenvConfig.registrationOverrideRemoteIp()) {
              LOG.debug("Lead register IP address: " + argRequest.getRequesterIpAddress());
              _registrationDataManager.getLeadRegisterSystemInformation().setIp(argRequest.getRequesterIpAddress());
            }
          } catch (IOException e) {
            LOG.catching(e);
          }
        }
        break;
      default:
        break;
      }
    }
    return retMap;
  }

}
