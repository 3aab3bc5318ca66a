/*
 * Exposes XEnvironment settings as typed accessors, mostly over an injected XenvProperties store
 * and in a few cases over JVM system properties. Most methods look up one key, sometimes with a
 * default supplier, and return it as a String, int, boolean, array, EncString or canonical File
 * via XenvFileUtils. Lead host info is resolved lazily and cached, and alert marker names are
 * computed once when the object is built. The deployment download lookups first map a deployment
 * type to an RSS category, then build a key that depends on the priority. The setters each write
 * one entry through setLocalProperties.
 */
package oracle.retail.xenvironment.config;

import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;
import dtv.util.config.locator.GlobalConfigPathElement;
import dtv.util.crypto.EncString;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;

import oracle.retail.xenvironment.XenvRole;
import oracle.retail.xenvironment.generated.ui.Alerts;
import oracle.retail.xenvironment.ui.ScreenLocationStyle;
import oracle.retail.xenvironment.ui.alerts.AlertsConfigHelper;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xstore.deployment.manifest.ApplicationPriority;
import oracle.retail.xstore.passwd.impl.DefaultPasswordHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * XEnvironment Config
 */
public class XenvConfig
{
   private static final Logger LOG = LogManager.getLogger();
   /**
    * Field-injected, so it is still null while the constructor and field initializers run. Any
    * accessor that reads it throws NullPointerException if called before injection completes.
    */
   @Inject
   private XenvProperties _xenvironmentProperties;
   /**
    * Cache for getLeadHostInfo. It stays null until a lookup succeeds, so a failed resolution is
    * retried on the next call instead of being remembered.
    */
   private IHostConnectInfo _leadAddress;

   /**
    * Static and independent of the injected store; it reads only JVM system properties. It returns
    * true only when protocol, host and port are all non-empty, so two out of three gives false.
    */
   public static boolean isXcenterConnectionConfigured()
   {
      return !StringUtils.isEmpty(System.getProperty("xcenter.protocol"))
             && !StringUtils.isEmpty(System.getProperty("xcenter.host"))
             && !StringUtils.isEmpty(System.getProperty("xcenter.port"));
   }

   /**
    * Built at construction from the keys of every configured alert, with duplicates collapsed by
    * the set. It is wrapped unmodifiable because getAlertMarkerFileNames hands out this same
    * instance to every caller, and later changes to the alert config are not picked up.
    */
   private final Set<String> _alertMarkers = Collections.unmodifiableSet(new AlertsConfigHelper().getAlerts()
         .map(Alerts.Alert::getAlertKey).collect(Collectors.toSet()));

   public boolean areAppsEnabled()
   {
      return _xenvironmentProperties.bool("Apps.Enabled");
   }

   public boolean areNumKeysEnabled()
   {
      return _xenvironmentProperties.bool("NumericKeys.Enabled");
   }

   public List<String> getAdditionalRegisters()
   {
      // Arrays.asList returns a fixed-size list backed by the array, so callers that try add or
      // remove get UnsupportedOperationException.
      return Arrays.asList(_xenvironmentProperties.array("registration.additional"));
   }

   public Set<String> getAlertMarkerFileNames()
   {
      return _alertMarkers;
   }

   public String getAppName()
   {
      return _xenvironmentProperties.get("AppName");
   }

   public String[] getAutomaticUpdateProhibitedActions()
   {
      return _xenvironmentProperties.array("automatic.update.prohibited.actions");
   }

   public File getBackupDirectory()
   {
      // Falls back to the name "backup" when no directory is set; the result is canonicalized like
      // the other marker and directory paths here.
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("dir.backup", () -> "backup"));
   }

   public int getCtlLimitRowsEventLog()
   {
      // The supplier gives 200 rows as the fallback; getCtlLimitRowsVersionHistory uses the same
      // limit.
      return _xenvironmentProperties.integer("ctlLimitRowsEventLog", () -> 200);
   }

   public int getCtlLimitRowsVersionHistory()
   {
      return _xenvironmentProperties.integer("ctlLimitRowsVersionHistory", () -> 200);
   }

   public File getDataDir()
   {
      // Derived from the shared data directory, e.g. dir.data.shared of /opt/env/shared yields
      // /opt/env/shared/res/data. It therefore fails the same way getSharedDataDir does when that
      // key is missing.
      return new File(getSharedDataDir(), "res/data");
   }

   public String getDBPlatform()
   {
      return _xenvironmentProperties.get("database.platform");
   }

   public String getDeploymentRetrieverWaitAction()
   {
      return _xenvironmentProperties.get("xadmin.deployment.wait_action");
   }

   public String getEftLinkProcessName()
   {
      return _xenvironmentProperties.get("eftlink.process-name");
   }

   public String getEncryptedKeystorePassword()
   {
      // Returns the stored text under the plain string key, while
      // getEngineKeystorePasswordDecrypted goes through a typed XenvConfigKey and yields an
      // EncString.
      return _xenvironmentProperties.get("security.engine.keystore.password");
   }

   public EncString getEngineKeystorePasswordDecrypted()
   {
      return _xenvironmentProperties.get(XenvConfigKey.XENVIRONMENT_KEYSTORE_PASSWORD);
   }

   public File getEnvDataDir()
   {
      // new File(String) throws NullPointerException when the key is absent, because no default is
      // supplied.
      return new File(_xenvironmentProperties.get("dir.data.environment"));
   }

   public int getEnvironmentFileServerPort()
   {
      return _xenvironmentProperties.integer("environment.fileserver.port");
   }

   public int getEnvironmentIpcPort()
   {
      return _xenvironmentProperties.integer("environment.ipc.port");
   }

   /**
    * Reads the same key as getSystemType, so the two always agree.
    */
   public String getEnvironmentType()
   {
      return _xenvironmentProperties.get("environment.type");
   }

   public int getFileserverConnectionBacklog()
   {
      return _xenvironmentProperties.integer("environment.fileserver.connection_backlog");
   }

   public int getFileServerKeepAliveSeconds()
   {
      return _xenvironmentProperties.integer("environment.fileserver.thread_keep_alive_seconds", () -> 60);
   }

   public int getFileServerMaxThreadCount()
   {
      return _xenvironmentProperties.integer("environment.fileserver.max_thread_count", () -> 50);
   }

   public int getFooterStatusTimer()
   {
      return _xenvironmentProperties.integer("FooterStatusTimer");
   }

   public int getFrameCloseAction()
   {
      return _xenvironmentProperties.integer("FrameCloseAction");
   }

   public int getFrameHeight()
   {
      return _xenvironmentProperties.integer("Frame.Height");
   }

   /**
    * Enum valueOf is case-sensitive and throws IllegalArgumentException for unknown names and
    * NullPointerException for a missing value. Both cases fall back to AUTO_RESOLUTION, so a bad
    * or absent Frame.Style never stops the frame from being placed.
    */
   public ScreenLocationStyle getFrameStyle()
   {
      try
      {
         return ScreenLocationStyle.valueOf(_xenvironmentProperties.get("Frame.Style"));
      }
      catch (IllegalArgumentException | NullPointerException ex)
      {
         return ScreenLocationStyle.AUTO_RESOLUTION;
      }
   }

   public int getFrameWidth()
   {
      return _xenvironmentProperties.integer("Frame.Width");
   }

   public int getFrameX()
   {
      return _xenvironmentProperties.integer("Frame.X");
   }

   public int getFrameY()
   {
      return _xenvironmentProperties.integer("Frame.Y");
   }

   public IHostConnectInfo getGuiHostInfo()
   {
      // The host is always the loopback address and only the port comes from configuration,
      // defaulting to 9095 in getGuiPort.
      return HostInfo.make(InetAddress.getLoopbackAddress(), getGuiPort());
   }

   public int getGuiPort()
   {
      return _xenvironmentProperties.integer("environment.gui.port", () -> 9095);
   }

   public String getHelpDeskNumber()
   {
      return _xenvironmentProperties.get("help.desk.number");
   }

   public long getInitTaskFixedRateMillis()
   {
      // Never consults configuration; it always returns Long.MAX_VALUE.
      return Long.MAX_VALUE;
   }

   public int getIpcClientRetryInterval()
   {
      return _xenvironmentProperties.integer("environment.ipc.client.retry_interval");
   }

   public int getIPCConnectTimeoutMillis()
   {
      // The configured value is in seconds; secondsToIntMillis turns it into an int millisecond
      // count, as does getIPCReadTimeoutMillis.
      return _xenvironmentProperties.secondsToIntMillis("ipc.timeout.connect");
   }

   public int getIPCReadTimeoutMillis()
   {
      return _xenvironmentProperties.secondsToIntMillis("ipc.timeout.read");
   }

   public int getIPCServerSSLCertificateExpirationWarningDays()
   {
      return _xenvironmentProperties.integer("environment.ipcserver.ssl_cert_expiration_warning_days");
   }

   public IHostConnectInfo getLeadHostInfo()
   {
      // The lead name and port are resolved only on the first call that succeeds. If HostInfo.make
      // throws UnknownHostException, the exception is logged and null is returned to the caller,
      // so callers must handle a null result.
      if (this._leadAddress == null)
      {
         try
         {
            this._leadAddress = HostInfo.make(getXenvLeadName(), getLeadIpcPort());
         }
         catch (UnknownHostException ex)
         {
            LOG.catching(ex);
         }
      }
      return this._leadAddress;
   }

   public int getLeadIpcPort()
   {
      return _xenvironmentProperties.integer("environment.lead.port");
   }

   public Locale getLocale()
   {
      // There is no default locale: either key missing throws NullPointerException. For example,
      // language "en" with country "US" gives en_US.
      String language = Objects.requireNonNull(_xenvironmentProperties.get("Locale.Language"));
      String country = Objects.requireNonNull(_xenvironmentProperties.get("Locale.Country"));
      return new Locale(language, country);
   }

   public int getLoginFailureDelayMillis()
   {
      return _xenvironmentProperties.integer("security.login.failure_delay", () -> 250);
   }

   public String getLoginIdType()
   {
      // Defaults to "employee_id" when the login ID type is not configured.
      return _xenvironmentProperties.get("LoginSecurity---IdType", () -> "employee_id");
   }

   public int getLoginLapseMinutesBeforeUnlockingUser()
   {
      return _xenvironmentProperties.integer("LoginSecurity---LapseTimeBeforeUnlockingUser", () -> 30);
   }

   public int getLoginLockoutRetries()
   {
      // Defaults to 3 retries when the key is absent.
      int value = _xenvironmentProperties.integer("LoginSecurity---AccountLockout---Retries", () -> 3);

      // -1 is the sentinel for unlimited retries; mapping it to Integer.MAX_VALUE means a failure
      // count can never reach the limit. Every other value, including 0 and other negatives, is
      // returned unchanged.
      if (value == -1)
      {
         return Integer.MAX_VALUE;
      }
      return value;
   }

   public int getLoginPasswordExpirationDays()
   {
      return _xenvironmentProperties.integer("LoginSecurity---PasswordExpiration---Days", () -> 90);
   }

   public boolean getLoginPasswordExpirationEnabled()
   {
      return _xenvironmentProperties.bool("LoginSecurity---PasswordExpiration---Enabled", () -> true);
   }

   public String getLookAndFeel()
   {
      return _xenvironmentProperties.get("LOOKANDFEEL");
   }

   public File getMarkerDirectory()
   {
      // Unlike the other path getters, this one has a side effect: it creates the directory and
      // any missing parents. The default name is "marker".
      File f = XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("environment.dir.marker", () -> "marker"));
      if (!f.exists())
      {
         LOG.info("creating {}", f);
         // A failed mkdirs is only logged, and the File is still returned, so callers may receive
         // a directory that does not exist.
         if (!f.mkdirs())
         {
            LOG.error("Failed to create " + f);
         }
      }
      return f;
   }

   public int getMobileInactiveTime()
   {
      return _xenvironmentProperties.integer("mobile.inactive.time");
   }

   public long getOrgId()
   {
      // Taken from a system property, not the store. Long.getLong returns 0 both when the property
      // is absent and when it cannot be parsed as a long.
      return Long.getLong("dtv.location.organizationId", 0L);
   }

   public String getPasswdFilePath()
   {
      return _xenvironmentProperties.get("security.password.file.path");
   }

   public File getPendingUpdateMarkerName()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("marker.pending.update"));
   }

   public int getPleaseWaitTimerSystemInfo()
   {
      return _xenvironmentProperties.integer("PleaseWaitTimer-SystemInfo");
   }

   public int getPleaseWaitTimerSystemInfoShow()
   {
      return _xenvironmentProperties.integer("PleaseWaitTimer-SystemInfo-Show");
   }

   public String getPrintScreenFileName()
   {
      return _xenvironmentProperties.get("PrintScreenFileName");
   }

   public long getRegisterNumber()
   {
      // Unlike getOrgId, Long.parseLong throws NumberFormatException for a non-numeric value; only
      // an absent property falls back to "0".
      return Long.parseLong(System.getProperty("dtv.location.terminalNumber", "0"));
   }

   public File getRegisterOpenMarkerFilePath()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("marker.register_open"));
   }

   public int getRegisterStatusPanelHeight()
   {
      return _xenvironmentProperties.integer("environment.gui.register_status_panel_height", () -> 150);
   }

   public int getRegisterStatusPanelWidth()
   {
      return _xenvironmentProperties.integer("environment.gui.register_status_panel_width", () -> 225);
   }

   public String[] getRegistrationBroadcastMarkers()
   {
      return _xenvironmentProperties.array("registration.broadcastmarkers");
   }

   public int getRegistrationBroadcastThrottleSeconds()
   {
      return _xenvironmentProperties.integer("registration.broadcast.throttle.seconds", () -> 60);
   }

   public int getRegistrationExpirationTime()
   {
      return _xenvironmentProperties.integer("registration.expiration.time");
   }

   public String getRegistrationHostname()
   {
      return _xenvironmentProperties.get("registration.hostname");
   }

   public int getRegistrationInactiveTime()
   {
      return _xenvironmentProperties.integer("registration.inactive.time");
   }

   public int getRetailLocationId()
   {
      // Reads the store key xstore.dtv.location.storeNumber as an int. getStoreNumber instead
      // reads the JVM property dtv.location.storeNumber as text, so the two can differ.
      return _xenvironmentProperties.integer("xstore.dtv.location.storeNumber");
   }

   public String getRole()
   {
      return _xenvironmentProperties.get("environment.role");
   }

   public String getRootDir()
   {
      // Goes through getEnvironmentProperty rather than get, unlike every other accessor here.
      return _xenvironmentProperties.getEnvironmentProperty("environment.dir.root");
   }

   public File getRunOnceMarker()
   {
      return XenvFileUtils
            .toCanonicalFile(_xenvironmentProperties.get("runonce_marker", () -> "cust_config/runonce.flg"));
   }

   public long getScheduledTaskFixedRateMillis(String argName, long argDefaultSeconds)
   {
      // The key is assembled from the task name, e.g. argName "cleanup" gives
      // scheduler.cleanup.fixed_rate. argDefaultSeconds is the fallback in seconds, not
      // milliseconds.
      return _xenvironmentProperties.secondsToMillis("scheduler." + argName + ".fixed_rate", argDefaultSeconds);
   }

   public long getScheduledTaskInitialDelayMillis(String argName, long argDefaultSeconds)
   {
      // Same key scheme as the fixed-rate lookup, with the suffix initial_delay.
      return _xenvironmentProperties.secondsToMillis("scheduler." + argName + ".initial_delay", argDefaultSeconds);
   }

   public String getSecurity_passwordHashers()
   {
      // Falls back to the hasher list defined by DefaultPasswordHashSet.DEFAULT_HASHERS.
      return _xenvironmentProperties.get("security.password.hashers", () -> DefaultPasswordHashSet.DEFAULT_HASHERS);
   }

   public String getSecurity_passwordHasherSetImpl()
   {
      // Returns a fully qualified class name as text, defaulting to DefaultPasswordHashSet's own
      // name.
      return _xenvironmentProperties.get("security.password.hasherset",
            () -> DefaultPasswordHashSet.class.getName());
   }

   public int getSecurityDialogAutohideTimerDelay()
   {
      return _xenvironmentProperties.integer("security.dialog.autohide.timerDelay", () -> 900);
   }

   public String getServerKeyalias()
   {
      return _xenvironmentProperties.get("server_keyAlias");
   }

   public String getServerKeystore()
   {
      return _xenvironmentProperties.get("server_keyStore");
   }

   public int getServiceStartupTimeout()
   {
      return _xenvironmentProperties.integer("environment.servicestartup.timeout");
   }

   public File getSharedDataDir()
   {
      return new File(_xenvironmentProperties.get("dir.data.shared"));
   }

   public String[] getStartupActions()
   {
      return _xenvironmentProperties.array("environment.startup.actions");
   }

   public String[] getStartupServices()
   {
      return _xenvironmentProperties.array("environment.servicestartup.services");
   }

   public File getStoreClosingErrorMarkerFilePath()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("marker.store_closing_error"));
   }

   public File getStoreClosingMarkerFilePath()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("marker.store_closing"));
   }

   public String getStoreName()
   {
      // The empty-string default means a missing store name is returned as "" rather than null.
      return _xenvironmentProperties.get("StoreName", () -> "");
   }

   public String getStoreNumber()
   {
      // Returned as text with default "0"; it is never parsed here.
      return System.getProperty("dtv.location.storeNumber", "0");
   }

   public File getStoreOpenMarkerFilePath()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("marker.store_open"));
   }

   public File getSupportCaptureArchivePath()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("environment.dir.supportcapture.archive"));
   }

   public File getSupportCapturePath()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("environment.dir.supportcapture"));
   }

   public String getSystemType()
   {
      return _xenvironmentProperties.get("environment.type");
   }

   public String getTheme()
   {
      return _xenvironmentProperties.get("THEME");
   }

   public int getThreadPoolCoreSize()
   {
      return _xenvironmentProperties.integer("environment.threadpool.core_pool_size");
   }

   public int getThreadPoolKeepAliveSeconds()
   {
      return _xenvironmentProperties.integer("environment.threadpool.keep_alive_seconds", () -> 60);
   }

   public int getThreadPoolMaximumPoolSize()
   {
      return _xenvironmentProperties.integer("environment.threadpool.maximum_pool_size", () -> 50);
   }

   public String getTsVersion()
   {
      return _xenvironmentProperties.get("environment.tsversion");
   }

   public String getUpdateAction()
   {
      return _xenvironmentProperties.get("update.action");
   }

   public Long getUpdateGracePeriod()
   {
      // There is no default: Long.valueOf throws NumberFormatException when the key is missing
      // (null) or not a whole number. getUpdateRequiredPeriod behaves the same.
      return Long.valueOf(_xenvironmentProperties.get("update.grace_period"));
   }

   public Long getUpdateRequiredPeriod()
   {
      return Long.valueOf(_xenvironmentProperties.get("update.required_period"));
   }

   public File getWwwRootDirectory()
   {
      return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get("environment.dir.wwwroot"));
   }

   public String getXadminDeploymentDownloadDefaultDirectory()
   {
      return _xenvironmentProperties.get("xadmin.deployment.download.dir.default");
   }

   public String getXadminDeploymentDownloadDirectory(ApplicationPriority argApplicationPriority,
         String argDeploymentType)
   {
      // The category is resolved before the priority is checked, so an unknown deployment type
      // fails in getRssCategoryForXadminDeploymentType even for an unsupported priority.
      String category = getRssCategoryForXadminDeploymentType(argDeploymentType);

      // Only IMMEDIATE and STORE_CLOSE are accepted; any other priority throws
      // IllegalArgumentException, and a null priority makes the switch throw NullPointerException.
      switch (argApplicationPriority)
      {
         case IMMEDIATE:
         case STORE_CLOSE:
            // The key embeds the category and the priority's string form, e.g. category xstore
            // with IMMEDIATE gives rss.category.xstore.IMMEDIATE.source_directory when the
            // constant prints as its name.
            String setting = "rss.category." + category + "." + argApplicationPriority + ".source_directory";
            String value = _xenvironmentProperties.get(setting);
            // A category with no source directory does not fail. The download goes to the default
            // directory instead, and the substitution is logged.
            if (value == null)
            {
               String dir = getXadminDeploymentDownloadDefaultDirectory();
               LOG.info("Downloading unknown deployment type {} to {}", category, dir);
               return dir;
            }
            return Objects.requireNonNull(value, "no value for [" + setting + "]");
         default:
            throw new IllegalArgumentException(String.valueOf(argApplicationPriority));
      }
   }

   public String getXadminDeploymentDownloadInboxDirectory()
   {
      return _xenvironmentProperties.get("xadmin.deployment.download.inbox.dir");
   }

   public File getXadminDeploymentDownloadMarker(ApplicationPriority argApplicationPriority, String argDeploymentType)
   {
      String category = getRssCategoryForXadminDeploymentType(argDeploymentType);

      switch (argApplicationPriority)
      {
         case IMMEDIATE:
         case STORE_CLOSE:
            // Uses the same key shape as the download directory but ends in ready_marker, and has
            // no fallback to a default.
            return XenvFileUtils.toCanonicalFile(
                  _xenvironmentProperties.get("rss.category." + category + "." + argApplicationPriority + ".ready_marker"));
         default:
            throw new IllegalArgumentException(String.valueOf(argApplicationPriority));
      }
   }

   public EncString getXadminDeploymentDownloadPassword()
   {
      return _xenvironmentProperties.get(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_PASSWORD);
   }

   public String getXadminDeploymentDownloadURL()
   {
      return _xenvironmentProperties.get(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_URL);
   }

   public EncString getXadminDeploymentDownloadUsername()
   {
      return _xenvironmentProperties.get(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_USERNAME);
   }

   public String getXadminDeploymentImmediateDownloadAndApplyChain()
   {
      return _xenvironmentProperties.get("xadmin.deployment.immediate-download-and-apply.chain");
   }

   public int getXadminDeploymentRetries()
   {
      return _xenvironmentProperties.integer("xadmin.deployment.retries");
   }

   public int getXadminDeploymentRetryExpiration()
   {
      return _xenvironmentProperties.integer("xadmin.deployment.retry_expiration");
   }
   /**
    * <strong style='warning'>Returns milliseconds!</strong>
    *
    * @return milliseconds or 0
    */
   public int getXadminDeploymentRetryIntervalMillis()
   {
      // The typed key yields the interval in seconds as an Integer. An unset interval becomes 0,
      // matching the documented return.
      Integer seconds = _xenvironmentProperties.get(XenvConfigKey.XADMIN_DEPLOYMENT_RETRY_INTERVAL);

      if (seconds == null)
      {
         return 0;
      }

      // For example, 30 seconds becomes 30000. TimeUnit works in long, so the multiplication
      // cannot overflow before the value is narrowed to int.
      long millis = TimeUnit.SECONDS.toMillis(seconds);
      return NumberUtils.intValueExact(millis);
   }

   public int getXadminDeploymentTimeoutMillis()
   {
      return _xenvironmentProperties.secondsToIntMillis("xadmin.deployment.timeout");
   }

   public String getXenvironmentEngineProcessName()
   {
      return _xenvironmentProperties.get("xenvironment-engine.process-name");
   }

   public String getXenvironmentUiProcessName()
   {
      return _xenvironmentProperties.get("xenvironment-ui.process-name");
   }

   public String getXenvLeadName()
   {
      return _xenvironmentProperties.get("environment.lead.name");
   }

   public String getXservicesProcessName()
   {
      return _xenvironmentProperties.get("xservices.process-name");
   }

   public int getXstoreIpcPort()
   {
      return _xenvironmentProperties.integer("xstore.ipc.port");
   }

   public String getXstoreMobileProcessName()
   {
      return _xenvironmentProperties.get("xstore-mobile.process-name");
   }

   public String[] getXstoreProcessName()
   {
      // The install type is checked first, so a thin install reports the electron and
      // hardware-service processes whatever the desktop type is. equals is called on the looked-up
      // value, so a missing install type throws NullPointerException, and so does a missing
      // desktop type on a non-thin install.
      if (getXstoreInstallType().equals("thin"))
      {
         return new String[]
         { _xenvironmentProperties.get("electron.process-name"),
               _xenvironmentProperties.get("hardware-service.process-name") };
      }
      // A "newdesktop" desktop pairs the electron process with newdesktopsrv; any other desktop
      // type falls through to the single xstore process.
      if (getXstoreDesktopType().equals("newdesktop"))
      {
         return new String[]
         { _xenvironmentProperties.get("electron.process-name"),
               _xenvironmentProperties.get("newdesktopsrv.process-name") };
      }
      return new String[]
      { _xenvironmentProperties.get("xstore.process-name") };
   }

   public String getXstoreServicesProcessName()
   {
      return _xenvironmentProperties.get("xstore-services.process-name");
   }

   public boolean isCloud()
   {
      // Decided from the global config path entries rather than the property store: true only when
      // one entry is exactly "cloud".
      return GlobalConfigPathElement.GLOBAL_CONFIG_PATH_EXTENSION.getConfigPathEntries().contains("cloud");
   }

   public boolean isDatabaseDisabled()
   {
      return _xenvironmentProperties.bool("database.disabled");
   }

   public boolean isDatabaseNotificationsDisabled()
   {
      return _xenvironmentProperties.bool("database-notifications.disabled");
   }

   public boolean isDeleteRunonceMarkerEnabled()
   {
      return _xenvironmentProperties.bool("DeleteRunonceMarker");
   }

   public boolean isEftLinkDisabled()
   {
      return _xenvironmentProperties.bool("eftlink.disabled");
   }

   public boolean isFrameDecorated()
   {
      return _xenvironmentProperties.bool("FrameDecorated");
   }

   public boolean isGainedFocusPromptEnabled()
   {
      return _xenvironmentProperties.bool("EnableGainedFocusPrompt");
   }

   public boolean isGuiDisabled()
   {
      return _xenvironmentProperties.bool("environment.gui.disabled");
   }

   public boolean isHeadlessApp()
   {
      return _xenvironmentProperties.bool("HeadlessApp");
   }

   public boolean isHideMouse()
   {
      return _xenvironmentProperties.bool("HideMouse");
   }

   public boolean isHotKeyListenerEnabled()
   {
      // The property is a disable flag, so the result is inverted: true unless the listener is
      // explicitly disabled.
      return !_xenvironmentProperties.bool("hotkey.optional.disableHotKeyListener");
   }

   public boolean isKeyboardTraversalEnabled()
   {
      return _xenvironmentProperties.bool("KeyboardTraversalEnabled");
   }

   public boolean isLead()
   {
      // Compared case-insensitively against the name of XenvRole.lead, so "LEAD" also matches; a
      // missing role gives false.
      return XenvRole.lead.name().equalsIgnoreCase(getRole());
   }

   public boolean isLostFocusPromptEnabled()
   {
      return _xenvironmentProperties.bool("EnableLostFocusPrompt");
   }

   public boolean isMiddlexDisabled()
   {
      return _xenvironmentProperties.bool("middlex.disabled");
   }

   public boolean isPoll1Disabled()
   {
      return _xenvironmentProperties.bool("poll1.disabled");
   }

   public boolean isPoll2Disabled()
   {
      return _xenvironmentProperties.bool("poll2.disabled");
   }

   public boolean isRunningAsService()
   {
      // Hard-coded to false; no configuration can change it.
      return false;
   }

   public boolean isTempStoreRegister()
   {
      return _xenvironmentProperties.bool("extension.store");
   }

   public boolean isThinClient()
   {
      // Calling equals on the literal means a missing environment.type simply yields false.
      return "thin".equals(getSystemType());
   }

   public boolean isTouchScreenEnabled()
   {
      return _xenvironmentProperties.bool("TouchScreenEnabled");
   }

   public boolean isUIContextMenuBarEnabled()
   {
      return _xenvironmentProperties.bool("UI.Context.MenuBar");
   }

   public boolean isUpdatesDisabled()
   {
      return _xenvironmentProperties.bool("updates.disabled");
   }

   public boolean isXservicesDisabled()
   {
      return _xenvironmentProperties.bool("xservices.disabled");
   }

   public boolean isXstoreDisabled()
   {
      return _xenvironmentProperties.bool("xstore.disabled");
   }

   public boolean isXstoreMobileDisabled()
   {
      return _xenvironmentProperties.bool("xstore-mobile.disabled");
   }

   public boolean isXstoreMobileTabletDisabled()
   {
      return _xenvironmentProperties.bool("xstore-mobile-tablet.disabled");
   }

   public boolean isXstoreServicesDisabled()
   {
      return _xenvironmentProperties.bool("xstore-services.disabled");
   }

   public boolean isXstoreThinClientServerDisabled()
   {
      return _xenvironmentProperties.bool("xstore-thin-client-server.disabled");
   }

   public boolean registrationOverrideRemoteIp()
   {
      return _xenvironmentProperties.bool("registration.override_remote_ip");
   }

   public void setXadminDeploymentDownloadPassword(String argDeploymentDownloadPassword) throws IOException
   {
      // Each setter writes exactly one key through setLocalProperties and propagates any
      // IOException from that write.
      _xenvironmentProperties.setLocalProperties(Collections.singletonMap(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_PASSWORD,
            argDeploymentDownloadPassword));
   }

   public void setXadminDeploymentDownloadURL(String argDeploymentDownloadURL) throws IOException
   {
      _xenvironmentProperties.setLocalProperties(Collections.singletonMap(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_URL,
            argDeploymentDownloadURL));
   }

   public void setXadminDeploymentDownloadUsername(String argDeploymentDownloadUsername) throws IOException
   {
      _xenvironmentProperties.setLocalProperties(Collections.singletonMap(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_USERNAME,
            argDeploymentDownloadUsername));
   }

   public void setXadminDeploymentRetries(Integer argDeploymentRetries) throws IOException
   {
      // String.valueOf on a null Integer produces the text "null", which is what gets stored. The
      // other Integer setters below do the same.
      _xenvironmentProperties.setLocalProperties(Collections.singletonMap(XenvConfigKey.XADMIN_DEPLOYMENT_RETRIES,
            String.valueOf(argDeploymentRetries)));
   }

   public void setXadminDeploymentRetryInterval(Integer argDeploymentRetryInterval) throws IOException
   {
      _xenvironmentProperties.setLocalProperties(Collections.singletonMap(XenvConfigKey.XADMIN_DEPLOYMENT_RETRY_INTERVAL,
            String.valueOf(argDeploymentRetryInterval)));
   }

   public void setXadminDeploymentTimeout(Integer argDeploymentTimeout) throws IOException
   {
      _xenvironmentProperties.setLocalProperties(Collections.singletonMap(XenvConfigKey.XADMIN_DEPLOYMENT_TIMEOUT,
            String.valueOf(argDeploymentTimeout)));
   }

   public boolean warningsToXcenterForAtoms()
   {
      return _xenvironmentProperties.bool("warnings_to_xcenter.atom");
   }

   public boolean warningsToXcenterForChains()
   {
      return _xenvironmentProperties.bool("warnings_to_xcenter.chain");
   }

   private String getRssCategoryForXadminDeploymentType(String argDeploymentType)
   {
      // A null deployment type throws NullPointerException without a message. For example, type
      // "pos" looks up rss.xadmintype.pos.category.
      String setting = "rss.xadmintype." + Objects.requireNonNull(argDeploymentType) + ".category";
      String value = _xenvironmentProperties.get(setting);

      // A type with no mapped category throws NullPointerException whose message names the missing
      // setting, so both download lookups fail fast here.
      Objects.requireNonNull(value, "No setting for [" + setting + "] in update.properties");

      return value;
   }

   private String getXstoreDesktopType()
   {
      // Consulted by getXstoreProcessName only when the install type is not "thin".
      return _xenvironmentProperties.get("xstore.desktop.type");
   }

   private String getXstoreInstallType()
   {
      // Checked first by getXstoreProcessName; the value "thin" selects the electron and
      // hardware-service pair.
      return _xenvironmentProperties.get("xstore.install.type");
   }
}
