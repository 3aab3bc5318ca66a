package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.Registers;
import oracle.retail.xenvironment.registration.RegistrationData;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.BusinessDateHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Will deliver host server data describing itself as a JSON encoded object, or the registration data of all
 * registers as XML.</p>
 *
 */
public class SysInfoService
        implements IIpcService {

  private static final Logger LOG = LogManager.getLogger(SysInfoService.class);
  public static final String METHOD_GET_LOCAL_REGISTER_DATA = "getLocalRegisterData";


  @Inject
  private RegistrationDataManager _registrationMgr;
  @Inject
  private BusinessDateHelper _businessDateHelper;
  @Inject
  private XenvConfig _xenvConfig;


  /**
   * Reads the result of a system data web service call.
   *
   * @param argResponseParams The response params returned by the service.
   * @return The systems info from the response.
   */
  public static String readFromResponse(Map<String, String> argResponseParams) {
    return argResponseParams.get("htmlResult");
  }

  @Override
  public Map<String, String> invoke(IpcRequest argRequest) {
    Map<String, String> result = new HashMap<>();
    String method = argRequest.getMethod();
    try {
      // A null or unrecognised method falls through to the XML listing of all registers. This one
      // match ignores case.
      if (method != null && method.equalsIgnoreCase(METHOD_GET_LOCAL_REGISTER_DATA)) {
        // In this case the request is simply for the machine info and will send the information back in JSON format
        SystemInformation localSysInfo = _registrationMgr.getDataForRegister(_xenvConfig.getRegisterNumber());
        // The business date is looked up and set on each call, so the JSON carries the current
        // date.
        localSysInfo.setBusinessDate(_businessDateHelper.getBusinessDate(localSysInfo.getRegNum()));
        result.put("htmlResult", localSysInfo.toString());
        result.put("contentType", "application/json");
      } else {
        // Otherwise return the registration data of all registers as XML
        RegistrationData registrationData = buildRegistrationData();
        result.put("htmlResult", toXml(registrationData));
      }
    } catch (Exception ex) {
      // Any failure returns a map with no htmlResult, only the fail flag and response code 500.
      LOG.catching(ex);
      result.put("fail", Boolean.TRUE.toString());
      result.put("responseCode", String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR));
    }
    return result;
  }

  private RegistrationData buildRegistrationData() {
    // Works on clones, so the report can be built without altering the objects the manager hands
    // out.
    SystemInformation localRegisterData = _registrationMgr.getLocalRegisterData().clone();
    long regNum = localRegisterData.getRegNum();
    String localVersionString = "env" + localRegisterData.getEnvironmentVersion() + " - ts" + localRegisterData.getTsVersion();
    // A register that is not open is always reported as CLOSED.
    String storeOpenCloseStatus = (localRegisterData.isRegisterOpen()) ? "OPEN" : "CLOSED";

    Registers registers = new Registers(_registrationMgr.getData().map(SystemInformation::clone).collect(Collectors.toList()));
    return new RegistrationData(regNum, localVersionString, storeOpenCloseStatus, registers);
  }

  private String toXml(RegistrationData argRegistrationData) throws JAXBException {
    // A new JAXB context is created for every request.
    JAXBContext jaxbContext = JAXBContext.newInstance(RegistrationData.class);
    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
    StringWriter stringWriter = new StringWriter();
    jaxbMarshaller.marshal(argRegistrationData, stringWriter);
    return stringWriter.toString();
  }
}
