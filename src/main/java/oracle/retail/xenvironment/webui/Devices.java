/*
 * Builds the device list the web UI shows, as JSON. Desktops and servers come from the
 * registration data manager's entries, and mobile devices come from a data query scoped to the
 * configured organization and retail location. getDevicesJson fills the shared _deviceData map,
 * desktops first and then any mobile device that has no registration entry, and serializes the
 * map's values. The map is only added to or overwritten, never cleared, so a device stored by an
 * earlier call stays in later output. getDeviceJsonById builds one mobile device on its own and
 * does not touch the map.
 */
package oracle.retail.xenvironment.webui;

import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IQueryKey;
import dtv.data2.access.QueryKey;
import dtv.i18n.IFormatter;
import dtv.i18n.OutputContextType;
import dtv.pos.framework.systemcycle.WorkstationStateType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.XenvRole;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.queryresults.AllMobileDevicesQueryResult;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.util.BusinessDateHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents all the device data.
 */
public class Devices
{
   private static final Logger LOG = LogManager.getLogger();

   /**
    * Both queries return AllMobileDevicesQueryResult rows. Their parameters are supplied by
    * getAllMobileDevices and getMobileDeviceByWorkstation.
    */
   private static final IQueryKey<AllMobileDevicesQueryResult> GET_ALL_MOBILE_DEVICES = new QueryKey("GET_ALL_MOBILE_DEVICES", AllMobileDevicesQueryResult.class);
   private static final IQueryKey<AllMobileDevicesQueryResult> GET_MOBILE_DEVICE_BY_WORKSTATION = new QueryKey("GET_MOBILE_DEVICE_BY_WORKSTATION", AllMobileDevicesQueryResult.class);

   /**
    * A new Jackson mapper is made on each call, so no mapper state is shared between writes.
    */
   private static ObjectMapper newObjectMapper()
   {
      return new ObjectMapper();
   }

   /**
    * Writes the collection as a JSON array with one object per Device. Jackson takes the property
    * names from Device's public getters, so getRegNum gives "regNum" and isRunningInContainer
    * gives "runningInContainer".
    */
   private static void writeJson(Collection<Device> argDevices, OutputStream argOutput) throws IOException
   {
      ObjectMapper mapper = newObjectMapper();
      mapper.writer().writeValue(argOutput, argDevices);
   }

   @Inject
   private BusinessDateHelper _businessDateHelper;
   @Inject
   private RegistrationDataManager _registrationDataManager;
   @Inject
   private XenvConfig _xenvConfig;
   /**
    * Keyed by the register or workstation number as a decimal string, for example "101". A mobile
    * device and a desktop with the same number would share one key, but the registration check in
    * getDevicesJson skips such mobiles.
    */
   private final Map<String, Device> _deviceData = new HashMap<>();
   /**
    * Formats the business date shown for each device.
    */
   @Inject
   @Named("dateMediumFormatter")
   private IFormatter _businessDateFormatter;
   /**
    * Formats the last-seen timestamp shown for each device.
    */
   @Inject
   @Named("dateTimeFormatter")
   private IFormatter _lastSeenFormatter;

   /**
    * Builds the device data for a registered desktop or server.
    *
    * @param argRegInfo the registration information
    * @return the device data
    */
   public Device getDeviceJson(SystemInformation argRegInfo)
   {
      // Every device starts as a DESKTOP. It is Active only when the registration says so.
      OnlineType regOnlineType = OnlineType.Inactive;
      if (argRegInfo.isActive())
      {
         regOnlineType = OnlineType.Active;
      }

      Device d = new Device(DeviceType.DESKTOP, argRegInfo.getRegNum(), regOnlineType, argRegInfo.isRegisterOpen(), argRegInfo.getIpAddress(), argRegInfo.isRunningInContainer());

      // Services are added in this fixed order, one for each flag that is not disabled. If every
      // flag is disabled, the list is empty.
      List<ServiceType> servicesInstalled = new ArrayList<>();
      if (!argRegInfo.isDatabaseDisabled())
      {
         servicesInstalled.add(ServiceType.DATABASE);
      }
      if (!argRegInfo.isEftlinkDisabled())
      {
         servicesInstalled.add(ServiceType.EFTLINK);
      }
      if (!argRegInfo.isXservicesDisabled())
      {
         servicesInstalled.add(ServiceType.XSERVICES);
      }
      if (!argRegInfo.isXstoreDisabled())
      {
         servicesInstalled.add(ServiceType.XSTORE);
      }
      if (!argRegInfo.isXstoreMobileDisabled())
      {
         servicesInstalled.add(ServiceType.XSTORE_MOBILE);
      }
      d.setServicesInstalled(servicesInstalled);

      String lastUpdatedStr = _lastSeenFormatter.format(argRegInfo.getLastUpdated(), OutputContextType.DEFAULT, TranslationHelper.getLocale());
      d.setLastUpdated(argRegInfo.getLastUpdated());
      d.setLastUpdatedStr(lastUpdatedStr);

      String businessDateStr = _businessDateFormatter.format(argRegInfo.getBusinessDate(), OutputContextType.DEFAULT, TranslationHelper.getLocale());
      d.setBusinessDate(businessDateStr);

      // The role check ignores case, so a role of "LEAD" or "Lead" both mark the device as lead.
      d.setLead(argRegInfo.getRole().equalsIgnoreCase(XenvRole.lead.name()));
      d.setEnvironmentVersion(argRegInfo.getEnvironmentVersion());

      // This must run after setServicesInstalled, because it reads that list. For example,
      // [DATABASE, XSERVICES] has services but no XSTORE, so the device becomes SERVER. An empty
      // list leaves it as DESKTOP.
      updateTypeIfServer(d);

      return d;
   }

   /**
    * @return the JSON of the mobile device with the given workstation number
    * @throws NotFoundException there is no such mobile device
    */
   public String getDeviceJsonById(long argRegNum) throws IOException
   {
      AllMobileDevicesQueryResult result = getMobileDeviceByWorkstation(argRegNum);
      if (result == null)
      {
         // NotFoundException is the JAX-RS exception for a 404 response.
         throw new NotFoundException("No mobile device " + argRegNum);
      }

      // The register number is then replaced with the workstation id from the query row.
      Device mobileRegisterData = new Device(DeviceType.MOBILE, argRegNum);
      mobileRegisterData.setRegNum(result.getWorkstationId());

      WorkstationStateType state = WorkstationStateType.forName(result.getStringValue());
      // Only a state name that resolves to OPEN counts as open. An unknown name gives null, which
      // counts as closed.
      boolean isOpen = state != null && state == WorkstationStateType.OPEN;
      mobileRegisterData.setRegisterOpen(isOpen);

      // When the activity time is null, the transaction time is used, and it may be null too.
      // Otherwise the later of the two wins, and activity wins a tie or a null transaction time.
      // For example, activity 10:00 and transaction 10:05 give 10:05.
      Date lastSeenTimestamp = (result.getActivityTimestamp() == null)
                                                                      ? (result.getTransactionTimestamp())
                                                                      : (result.getTransactionTimestamp() != null && result.getTransactionTimestamp().after(result.getActivityTimestamp()) ? result.getTransactionTimestamp() : result.getActivityTimestamp());

      String lastUpdatedStr = _lastSeenFormatter.format(lastSeenTimestamp, OutputContextType.DEFAULT, TranslationHelper.getLocale());
      mobileRegisterData.setLastUpdated(lastSeenTimestamp);
      mobileRegisterData.setLastUpdatedStr(lastUpdatedStr);

      // The configured inactive time is in seconds. With 300, the cutoff is now minus 300000 ms,
      // so a device last seen 4 minutes ago is Active and one seen 6 minutes ago is Inactive.
      long mobileInactiveBefore = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(_xenvConfig.getMobileInactiveTime());
      // A device with no last-seen time is always Inactive.
      if (lastSeenTimestamp != null && lastSeenTimestamp.getTime() >= mobileInactiveBefore)
      {
         mobileRegisterData.setOnlineType(OnlineType.Active);
      }
      else
      {
         mobileRegisterData.setOnlineType(OnlineType.Inactive);
      }

      // The business date is looked up for this register through the helper, not taken from the
      // query row.
      String businessDateStr = _businessDateFormatter.format(_businessDateHelper.getBusinessDate(argRegNum), OutputContextType.DEFAULT, TranslationHelper.getLocale());
      mobileRegisterData.setBusinessDate(businessDateStr);

      // Returns a single JSON object, not an array like getDevicesJson.
      return toJson(mobileRegisterData);
   }

   /**
    * @return the JSON of all known devices
    */
   public String getDevicesJson() throws IOException
   {
      // desktops / servers
      Iterator<SystemInformation> it = _registrationDataManager.getData().iterator();
      // Each registration overwrites any earlier entry stored under the same register number.
      while (it.hasNext())
      {
         SystemInformation regInfo = it.next();
         Device d = getDeviceJson(regInfo);

         // add them to _deviceData, use the reg number as the key
         _deviceData.put(Long.toString(regInfo.getRegNum()), d);
      }

      // process mobile, do the query and convert the data
      long mobileInactiveBefore = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(_xenvConfig.getMobileInactiveTime());
      // The cutoff is computed once before the loop, so every mobile device is judged against the
      // same moment.
      for (AllMobileDevicesQueryResult result : getAllMobileDevices())
      {
         // A workstation that also has a registration entry is already in the map as a desktop or
         // server, so its mobile row is skipped.
         if (_registrationDataManager.getDataForRegister(result.getWorkstationId()) != null)
         {
            // part of desktop, ignore it
            continue;
         }
         Device m = new Device(DeviceType.MOBILE, result.getWorkstationId());

         // set the data basing openness of the register
         WorkstationStateType state = WorkstationStateType.forName(result.getStringValue());
         boolean isOpen = state != null && state == WorkstationStateType.OPEN;
         m.setRegisterOpen(isOpen);

         Date lastSeenTimestamp;
         // This applies the same last-seen rule as getDeviceJsonById, with each null case written
         // out.
         if (result.getActivityTimestamp() == null && result.getTransactionTimestamp() == null)
         {
            lastSeenTimestamp = null;
         }
         else
         {
            if (result.getActivityTimestamp() == null)
            {
               lastSeenTimestamp = result.getTransactionTimestamp();
            }
            else if (result.getTransactionTimestamp() == null)
            {
               lastSeenTimestamp = result.getActivityTimestamp();
            }
            else
            {
               lastSeenTimestamp = result.getTransactionTimestamp().after(result.getActivityTimestamp()) ? result.getTransactionTimestamp() : result.getActivityTimestamp();
            }
         }
         if (lastSeenTimestamp != null)
         {
            String lastUpdatedStr = _lastSeenFormatter.format(lastSeenTimestamp, OutputContextType.DEFAULT, TranslationHelper.getLocale());
            m.setLastUpdatedStr(lastUpdatedStr);
         }
         else
         {
            // With no last-seen time, the display string is empty rather than a formatted value.
            m.setLastUpdatedStr("");
         }
         m.setLastUpdated(lastSeenTimestamp);

         if (lastSeenTimestamp != null && lastSeenTimestamp.getTime() >= mobileInactiveBefore)
         {
            m.setOnlineType(OnlineType.Active);
         }
         else
         {
            m.setOnlineType(OnlineType.Inactive);
         }

         // Mobile devices never get a services list, lead flag, business date or version, so those
         // fields stay null or false in the JSON.
         _deviceData.put(Long.toString(result.getWorkstationId()), m);
      }

      try (ByteArrayOutputStream ret = new ByteArrayOutputStream())
      {
         writeDeviceData(ret);
         return ret.toString(StandardCharsets.UTF_8.name());
      }
      catch (IOException e)
      {
         // LOG.throwing logs the exception and returns it, so it is cast back and rethrown to the
         // caller.
         throw (IOException) LOG.throwing(e);
      }
   }

   /**
    * The map keys name the query's parameters, and the same org and location keys are reused by
    * the single-workstation query.
    */
   private List<AllMobileDevicesQueryResult> getAllMobileDevices()
   {
      Map<String, Object> params = new HashMap<>();
      params.put("argOrganizationId", _xenvConfig.getOrgId());
      params.put("argRetailLocationId", _xenvConfig.getRetailLocationId());

      return DataFactory.getObjectByQueryNoThrow(GET_ALL_MOBILE_DEVICES, params);
   }

   private AllMobileDevicesQueryResult getMobileDeviceByWorkstation(long argWorkstationId)
   {
      Map<String, Object> params = new HashMap<>();
      params.put("argOrganizationId", _xenvConfig.getOrgId());
      params.put("argRetailLocationId", _xenvConfig.getRetailLocationId());
      params.put("argWorkstationId", argWorkstationId);

      List<AllMobileDevicesQueryResult> results = DataFactory.getObjectByQueryNoThrow(GET_MOBILE_DEVICE_BY_WORKSTATION, params);
      // Returns null for a null or empty result. If several rows match, only the first is used.
      return (results == null || results.isEmpty()) ? null : results.get(0);
   }

   /**
    * @param arglocalData the device to convert
    * @return the device as a JSON string
    * @throws IOException if writing the JSON fails
    */
   private String toJson(Device arglocalData) throws IOException
   {
      ObjectMapper mapper = new ObjectMapper();

      try (ByteArrayOutputStream os = new ByteArrayOutputStream())
      {
         // Serializes the single Device through its public getters, the same way writeJson does
         // for the array.
         mapper.writer().writeValue(os, arglocalData);
         return os.toString(StandardCharsets.UTF_8.name());
      }
   }

   /**
    * Marks a device as a server if it has services installed but no Xstore.
    *
    * @param argDevice the device to check
    */
   private void updateTypeIfServer(Device argDevice)
   {
      // This requires servicesInstalled to be non-null. Only getDeviceJson calls it, and it sets
      // the list first.
      if (argDevice.getServicesInstalled().size() > 0 && !argDevice.getServicesInstalled().contains(ServiceType.XSTORE))
      {
         argDevice.setType(DeviceType.SERVER);
      }
   }

   /**
    * Writes this instance's data to argDestination.
    * 
    * @param argDestination the stream to write to
    * @throws IOException if writing fails
    */
   private void writeDeviceData(OutputStream argDestination) throws IOException
   {
      writeJson(_deviceData.values(), argDestination);
   }

   /**
    * Jackson writes enum values by their names, so the JSON carries "Active" or "Inactive".
    */
   private enum OnlineType
   {
      Active,
      Inactive
   }

   private enum DeviceType
   {
      DESKTOP,
      MOBILE,
      SERVER
   }

   private enum ServiceType
   {
      DATABASE,
      EFTLINK,
      XSERVICES,
      XSTORE,
      XSTORE_MOBILE
   }

   /**
    * Its public getters and is-methods decide which fields appear in the JSON and under which
    * names.
    */
   private class Device
   {
      private DeviceType _type;
      private long _regNum;
      private OnlineType _onlineType;
      private boolean _lead;
      private boolean _registerOpen;
      private String _registerIp;
      private List<ServiceType> _servicesInstalled;
      private Date _lastUpdated;
      private String _lastUpdatedStr;
      private String _businessDate;
      private String _environmentVersion;
      private boolean _isRunningInContainer;

      /**
       * Used for mobile devices. The online type, services, dates and version stay null until the
       * caller sets them.
       */
      Device(DeviceType argType, long argRegNum)
      {
         _type = argType;
         _regNum = argRegNum;
      }

      Device(DeviceType argType, long argRegNum, OnlineType argOnlineType, boolean argRegisterOpen, String argRegisterIp, boolean argRunningInContainer)
      {
         _type = argType;
         _regNum = argRegNum;
         _onlineType = argOnlineType;
         _registerOpen = argRegisterOpen;
         _registerIp = argRegisterIp;
         _isRunningInContainer = argRunningInContainer;
      }

      /**
       * @return the businessDate
       */
      public String getBusinessDate()
      {
         return _businessDate;
      }

      /**
       * @return the environmentVersion
       */
      public String getEnvironmentVersion()
      {
         return _environmentVersion;
      }

      /**
       * @return the lastUpdated
       */
      public Date getLastUpdated()
      {
         return _lastUpdated;
      }

      /**
       * @return the lastUpdatedStr
       */
      public String getLastUpdatedStr()
      {
         return _lastUpdatedStr;
      }

      /**
       * @return the onlineType
       */
      public OnlineType getOnlineType()
      {
         return _onlineType;
      }

      /**
       * @return the registerIp
       */
      public String getRegisterIp()
      {
         return _registerIp;
      }

      /**
       * @return the regNum
       */
      public long getRegNum()
      {
         return _regNum;
      }

      /**
       * @return the isRunningInContainer
       */
      public boolean isRunningInContainer()
      {
         return _isRunningInContainer;
      }

      /**
       * @param argRunningInContainer the isRunningInContainer to set
       */
      public void setRunningInContainer(boolean argRunningInContainer)
      {
         _isRunningInContainer = argRunningInContainer;
      }

      /**
       * @return the servicesInstalled
       */
      public List<ServiceType> getServicesInstalled()
      {
         return _servicesInstalled;
      }

      /**
       * @return the type
       */
      public DeviceType getType()
      {
         return _type;
      }

      /**
       * @return the lead
       */
      public boolean isLead()
      {
         return _lead;
      }

      /**
       * @return the registerOpen
       */
      public boolean isRegisterOpen()
      {
         return _registerOpen;
      }

      /**
       * @param argBusinessDate the businessDate to set
       */
      public void setBusinessDate(String argBusinessDate)
      {
         _businessDate = argBusinessDate;
      }

      /**
       * @param argEnvironmentVersion the environmentVersion to set
       */
      public void setEnvironmentVersion(String argEnvironmentVersion)
      {
         _environmentVersion = argEnvironmentVersion;
      }

      /**
       * @param argLastUpdated the lastUpdated to set
       */
      public void setLastUpdated(Date argLastUpdated)
      {
         _lastUpdated = argLastUpdated;
      }

      /**
       * @param argLastUpdatedStr the lastUpdatedStr to set
       */
      public void setLastUpdatedStr(String argLastUpdatedStr)
      {
         _lastUpdatedStr = argLastUpdatedStr;
      }

      /**
       * @param argLead the lead to set
       */
      public void setLead(boolean argLead)
      {
         _lead = argLead;
      }

      /**
       * @param argOnlineType the onlineType to set
       */
      public void setOnlineType(OnlineType argOnlineType)
      {
         _onlineType = argOnlineType;
      }

      /**
       * @param argRegisterIp the registerIp to set
       */
      public void setRegisterIp(String argRegisterIp)
      {
         _registerIp = argRegisterIp;
      }

      /**
       * @param argRegisterOpen the registerOpen to set
       */
      public void setRegisterOpen(boolean argRegisterOpen)
      {
         _registerOpen = argRegisterOpen;
      }

      /**
       * @param argRegNum the regNum to set
       */
      public void setRegNum(long argRegNum)
      {
         _regNum = argRegNum;
      }

      /**
       * @param argServicesInstalled the servicesInstalled to set
       */
      public void setServicesInstalled(List<ServiceType> argServicesInstalled)
      {
         _servicesInstalled = argServicesInstalled;
      }

      /**
       * @param argType the type to set
       */
      public void setType(DeviceType argType)
      {
         _type = argType;
      }
   }
}
