package oracle.retail.xenvironment.atoms.update;

import dtv.ipc.IPCException;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;
import dtv.util.jaxb.JaxbHelper;
import dtv.util.net.InetUtils;
import dtv.util.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.atoms.update.rss.Channel;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.atoms.update.rss.Item;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.deployment.DeploymentRetriever;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.IXenvWebSocketMessage;
import oracle.retail.xenvironment.websocket.protocol.RunActionMessage;
import oracle.retail.xstore.deployment.manifest.ApplicationPriority;
import oracle.retail.xstore.jna.NativeApiHelper;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Job step handler to crawl a directory structure and update a managed RSS feed for each directory located therein. Files are added as resource
 * references. This assumes a flat directory structure under the top app directory, with only files and no subdirectories.
 */
public class UpdateRSSFeeds extends Atom {

   /**
    * Category is optional: when blank, every category known to the update helper is processed.
    */
   public static final String CATEGORY_TO_UPDATE = "category_to_update";
   public static final String EXPIRATION_DAYS    = "expiration_days";
   public static final String PUSH_RETRIES       = "push_retries";
   public static final String PUSH_INTERVAL      = "push_interval";

   private static final Logger LOG = LogManager.getLogger();

   @Inject
   private UpdateHelper              _updateHelper;
   @Inject
   private XenvConfig                _xenvConfig;
   @Inject
   private RegistrationDataManager   _rdm;
   @Inject
   private DeploymentRetriever       _deploymentRetriever;

   /**
    * {@inheritDoc}
    */
   @Override
   protected ActionResult runAtomImpl() throws JAXBException, IOException {
      // A blank or null category expands to all categories from _updateHelper; otherwise only the
      // configured one is processed.
      String category = getCategory();
      Collection<String> categories;

      if (StringUtils.isEmpty(category)) {
         categories = _updateHelper.getCategories();
      } else {
         categories     = new ArrayList<String>();
         categories.add(category);
      }

      LOG.debug("Categories: {}", categories);

      for (String c : categories) {
         processCategory(c);
      }

      // Feeds are pushed only after every category has been rewritten, so each push carries the
      // feeds of this run.
      pushFeedsAndConfigs();

      return ActionResult.success("All feeds have been updated.");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void validateConfigs() {
      // Only the expiration is required; an unset category means all categories.
      assertSet(EXPIRATION_DAYS);
   }

   /**
    * Checks for a pre-stage directory for the current category and if there are any files there, moves them into the inbox directory of the current category so that
    * they can be picked up and deployed as normal.
    *
    * @param argCategory The current category (ie "xadmin_deployment")
    * @throws IOException Unable to access source or destination directory
    */
   void movePreStagedFilesIntoInbox(String argCategory) throws IOException {
      File preStageDirectory = _updateHelper.getPreStageDirectory(argCategory);

      if (preStageDirectory == null) {
         LOG.debug("No pre-stage update directory defined for category [" + argCategory + "]");
         return;
      }

      LOG.info("Checking for pre-staged updates for category [" + argCategory + "] in directory [" + preStageDirectory.getAbsolutePath() + "]");

      File[] updateFileList = _updateHelper.getPreStageFileList(argCategory);

      if (updateFileList != null && updateFileList.length > 0) {
         // Pre-staged files always go to the STORE_CLOSE inbox, whatever priority they came from.
         File readyMarker = _updateHelper.getReadyMarkerFile(argCategory, ApplicationPriority.STORE_CLOSE);

         // The marker is removed before any move so the inbox is never marked ready while partly
         // filled. If a move throws, the marker stays absent until a later run succeeds.
         Files.deleteIfExists(readyMarker.toPath());

         for (File currentUpdateFile : updateFileList) {
            File inboxDir = _updateHelper.getSourceDirectory(argCategory, ApplicationPriority.STORE_CLOSE);

            LOG.info(() -> "Moving [" + currentUpdateFile.getAbsolutePath() + "] to [" + inboxDir.getAbsolutePath() + "]");
            File destFile = new File(inboxDir, currentUpdateFile.getName());

            // commons-io refuses to move onto an existing file, so a file with the same name in
            // the inbox is replaced by the pre-staged one.
            if (destFile.exists()) {
               FileUtils.forceDelete(destFile);
            }

            // true creates the inbox directory if it is missing.
            FileUtils.moveFileToDirectory(currentUpdateFile, inboxDir, true);
         }

         // Since we added files to the inbox directory, recreate the ready marker file so that those files will be pushed out.
         Files.createFile(readyMarker.toPath());
      } else {
         LOG.info("No pre-staged updates found.");
      }
   }

   /**
    * Examines the current feed and removes any old items.
    *
    * @param argWwwDirectory The www directory for this feed
    * @param argRss The current feed
    * @param argBaseURL The base URL for accessing these files
    * @throws IOException Unable to delete files
    */
   private void cleanupFeed(File argWwwDirectory, EnvRSS argRss, String argBaseURL) throws IOException {
      int expirationDays = getExpirationDays();
      LOG.info(() -> "Removing files older than " + expirationDays + " days.");

      // Expired files are deleted first so the item loop below also drops their entries in the
      // same pass.
      if (argWwwDirectory.exists()) {
         XenvFileUtils.deleteOldFiles(argWwwDirectory, ".*", expirationDays, LOG);
      }

      if ((argRss != null) && (argRss.getChannel() != null)) {
         List<Item> items = argRss.getChannel().getItems();

         for (Iterator<Item> iterator = items.iterator(); iterator.hasNext();) {
            Item currentItem = iterator.next();

            // Items are matched to files by title, which holds the plain file name.
            if (new File(argWwwDirectory, currentItem.getTitle()).exists()) {
               currentItem.setLink(argBaseURL + "/" + currentItem.getTitle());
            } else {
               LOG.info(() -> "File " + currentItem.getTitle() + " no longer exists and will be removed from the feed.");
               iterator.remove();
            }
         }
      }
   }
   
   /**
    * Moves the ready files of a category into its www directory.
    *
    * @param category The category to copy files for
    * @param wwwDirectory The root WWW directory for this category
    * @throws IOException Unable to copy files
    */
   private void copyNewFiles(String category, File wwwDirectory) throws IOException {
      File readyMarkerFile = _updateHelper.getReadyMarkerFile(category, ApplicationPriority.IMMEDIATE);
      
      // A null marker means the category has no marker and its files are always taken. An existing
      // marker that is absent means the producer has not finished, so nothing is moved.
      if (readyMarkerFile != null && !readyMarkerFile.exists()) {
         LOG.info("Ready marker {} does not exist, no files will be added.", readyMarkerFile);
         return;
      }
      
      File[] fileList = _updateHelper.getSourceFileList(category, ApplicationPriority.IMMEDIATE);
      if (fileList != null) {
         List<Long> nonDownloadedDeploymentIds = _deploymentRetriever.getNonDownloadedDeploymentsIdList();
         for (File currentFile : fileList) {
            // Files of deployments still downloading stay in the source directory. The marker is
            // deleted below anyway, so they are only picked up after the marker is created again.
            if (XenvFileUtils.isIncompleteDeploymentFile(currentFile, nonDownloadedDeploymentIds)) {
               LOG.warn(() -> currentFile +
                     " is part of a incompletely downloaded deployment. Will not process.");
            } else {
               LOG.info(() -> "Moving [" + currentFile.getAbsolutePath() + "] to [" + wwwDirectory.getAbsolutePath() + "]");
               File destFile = new File(wwwDirectory, currentFile.getName());
               // Same replace-on-collision rule as the pre-stage move: a newer file with the same
               // name overwrites the published one.
               if (destFile.exists()) {
                  FileUtils.forceDelete(destFile);
               }

               FileUtils.moveFileToDirectory(currentFile, wwwDirectory, true);
            }
         }
      }
      
      // Deleting the marker stops the next run from moving files until the producer signals ready
      // again.
      if (readyMarkerFile != null) {
         LOG.debug("Removing ready marker {}", readyMarkerFile);
         FileUtils.forceDelete(readyMarkerFile);
      }
   }
   
   private String getCategory() {
      return config().get(CATEGORY_TO_UPDATE);
   }
   
   private int getExpirationDays() {
      return config().integer(EXPIRATION_DAYS);
   }

   /**
    * @return hostname without domain if present
    */
   private String getSelfHostname() {
      String fqdn = _xenvConfig.getRegistrationHostname();
      LOG.debug("Registration hostname: " + fqdn);
      
      // Precedence: configured registration hostname, then the native API, then InetUtils.
      if( StringUtils.isEmpty(fqdn) ) {
         fqdn = NativeApiHelper.getInstance().getHostname();
         LOG.debug("NativeApiHelper hostname: " + fqdn);
      }

      if (StringUtils.isEmpty(fqdn)) {
         fqdn = InetUtils.getLocalHostName();
         LOG.debug("InetUtils local hostname: " + fqdn);
      }
      
      // Only the first label is kept, e.g. "a.b.c" becomes "a".
      if (fqdn.contains(".")) {
         fqdn = fqdn.split("\\.")[0];
         LOG.debug("Hostname only: " + fqdn);
      }

      // Covers names that start with a dot: ".x" splits to an empty first part and falls back to
      // localhost.
      if (StringUtils.isEmpty(fqdn)) {
         LOG.error("Couldn't get local hostname, will use localhost!");
         fqdn = "localhost";
      }
      return fqdn;
   }

   private List<Item> refreshFeedItems(String argCategory, File argSourceDirectory, String argBaseURL) throws IOException {
      String filter     = _updateHelper.getFilter(argCategory);
      File[] fileList   = dtv.util.FileUtils.getFileList(argSourceDirectory, filter, 0);
      List<Item> ret    = new ArrayList<>();

      if (fileList == null) {
         LOG.info("No files for category {}", argCategory);
      } else {
         for (File currentFile : fileList) {
            // Hash sidecar files are not feed items; updateHash reads them for the file they
            // belong to.
            if (currentFile.getName().endsWith(".SHA-512")) {
               continue;
            }
            
            LOG.debug(() -> "Adding file " + currentFile + " to feed " + argCategory);
            Item item = new Item();

            item.setTitle(currentFile.getName());
            item.setLength(currentFile.length());
            // Example: "my file.zip" becomes "<baseURL>/my%20file.zip".
            item.setLink(argBaseURL + "/" + URLEncoder.encode(currentFile.getName(), "UTF-8").replaceAll("\\+", "%20")); // URLEncoder URL-encodes spaces as +, not %20.
            updateHash(item, currentFile);
            item.setLastModifiedTimeStamp(currentFile.lastModified());
            item.setDirectory(false);
            
            // If this is a zip file, check to see if it contains the version.xml file. This is really only useful for the ApplicationUpdate category, but there's no harm in checking for it for all categories.
            if (Zip.isZipFile(currentFile)) {
               // The Java version is looked up only when no Xstore version is found in the zip.
               Optional<UpdateVersion> updateVersion = _updateHelper.getXstoreVersionFromUpdateJar(currentFile);
               if (updateVersion.isPresent()) {
                  item.setBaseVersion(updateVersion.get().getBaseVersion());
                  item.setCustVersion(updateVersion.get().getCustVersion());
                  item.setPatchVersion(updateVersion.get().getPatchVersion());
                  
               } else {          
                  // If we can't get the version.xml, try to get the Java version.
                  Optional<String> javaVersion = _updateHelper.getJavaVersionFromUpdateJar(currentFile);
                  if (javaVersion.isPresent()) {
                     item.setJavaVersion(javaVersion.get());
                  }
               }
            }
            
            ret.add(item);
         }
      }

      return ret;
   }

   /**
    * <div class="nonpublic"> Returns the unmarshalled version of the RSS feed file if it exists, or a new empty instance if the feed doesn't exist/
    *
    * @param argCategory The category to unmarshal
    * @return The RSS feed
    * @throws IOException Unable to read data
    */
   private EnvRSS unmarshalFeed(String argCategory) throws IOException {
      String location            = _updateHelper.getWebLocation(argCategory);
      File wwwDirectory          = _updateHelper.getWwwRootDirectoryForCategoryLocation(location);

      // Creating the directory here guarantees cleanupFeed, copyNewFiles and the file listing have
      // a target.
      if (!wwwDirectory.exists()) {
         LOG.info(() -> "Directory " + wwwDirectory + " does not exist - creating.");
         FileUtils.forceMkdir(wwwDirectory);
      } else if (!wwwDirectory.isDirectory()) {
         throw new IOException("web location " + wwwDirectory + " exists but is not a directory!");
      }

      // Example: category "xadmin_deployment" reads "xadmin_deployment-rss.xml".
      File feedFile = new File(wwwDirectory, argCategory + "-rss.xml");

      if (feedFile.exists()) {
         LOG.debug(() -> "Unmarshalling feed from " + feedFile);

         // An unreadable feed is not fatal. An empty feed is returned instead and overwritten when
         // the category is marshalled.
         try {
            return JaxbHelper.unmarshalXml(EnvRSS.class, feedFile);
         } catch (JAXBException | IOException | RuntimeException ex) {
            LOG.warn("Recreating " + feedFile + " due to caught exception", ex);
         }
      }

      return new EnvRSS();
   }
   
   private void updateHash(Item argItem, File argCurrentFile) throws IOException {
      argItem.setHashType("SHA-512");
      
      // A sidecar "<name>.SHA-512" takes precedence, and its contents are used as the hash
      // unchanged. Only when it is absent is the file hashed.
      File hashFile  = new File(argCurrentFile.getParentFile(), argCurrentFile.getName() + ".SHA-512");
      String hash    =
         hashFile.exists() ?
            dtv.util.FileUtils.loadFile(hashFile) :
            dtv.util.FileUtils.calculateSha512(argCurrentFile);
      argItem.setHash(hash);
   }
   
   private void processCategory(String category) throws JAXBException, IOException {
      // HACK: Before adding anything to the CURRENT category, we need to check to see if there are files in a different directory
      //       that we need to copy into the outbound directory.
      movePreStagedFilesIntoInbox(category);
      LOG.info("Checking for updates in category [{}]", category);
      EnvRSS rss        = unmarshalFeed(category);
      // The title is reset to the category on every run, also for recreated feeds.
      rss.setTitle(category);

      String            location     = _updateHelper.getWebLocation(category);
      File              wwwDirectory = _updateHelper.getWwwRootDirectoryForCategoryLocation(location);

      // Extensions interact with "fileServer.host" configuration to find StoreServer HTTP server for getting files.
      // So we use "fileServer.port" for the port.
      String baseURL                      = "https://" + getSelfHostname() + ":" + _xenvConfig.getEnvironmentFileServerPort() + location;
      LOG.debug("Base URL: {}", baseURL);
      // Cleanup runs before copyNewFiles, so files moved in this run are not aged out in the same
      // pass.
      cleanupFeed(wwwDirectory, rss, baseURL);

      // A recreated or channel-less feed needs a channel before items are set below.
      if (rss.getChannel() == null) {
         rss.setChannel(new Channel());
      }

      copyNewFiles(category, wwwDirectory);

      // Items are rebuilt entirely from the current www directory contents, replacing whatever the
      // old feed held.
      rss.getChannel().setItems(refreshFeedItems(category, wwwDirectory, baseURL));
      File feedFile = _updateHelper.getRssFeedFile(category);
      LOG.debug(() -> "Marshalling feed to " + feedFile.getAbsolutePath());
      JaxbHelper.marshal(rss, feedFile, new File(_xenvConfig.getEnvDataDir(), "tmp"));
   }
   
   private void pushFeedsAndConfigs() {
      // Push down in-memory configs for central download from XADMIN
      Map<String, String> centralDownloadConfigs = new HashMap<>();
      centralDownloadConfigs.put(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_URL.getName(), _xenvConfig.getXadminDeploymentDownloadURL());
      centralDownloadConfigs.put(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_USERNAME.getName(), EncString.getSensitiveData(_xenvConfig.getXadminDeploymentDownloadUsername()));
      centralDownloadConfigs.put(XenvConfigKey.XADMIN_DEPLOYMENT_DOWNLOAD_PASSWORD.getName(), EncString.getSensitiveData(_xenvConfig.getXadminDeploymentDownloadPassword()));      

      // For each extension store server, push down the latest feeds and in-memory configs
      Stream<SystemInformation> systems = _rdm.getData(RegistrationDataManager.RegisterFilter.EXCLUDE_LOCAL);
      // A failure for one system is logged and the remaining systems are still processed.
      systems.forEach((systemInformation) -> {
         try {
            // Only extension store servers receive configs and feeds; local registration data is
            // already excluded.
            if( systemInformation.isExtensionStoreServer() ) {
               // Push down in-memory configs for central download from XADMIN
               LOG.info("Pushing central office download information to register " + systemInformation.getRegNum());
               IXenvWebSocketMessage msg = new RunActionMessage("ConfigUpdateNoForward", centralDownloadConfigs);
               XenvWebSocketMessenger.getInstance().sendXenvMessage(msg);

               // Push feeds
               LOG.info("Pushing update data to register " + systemInformation.getRegNum());
               for (String category : _updateHelper.getCategories()) {
                  // Each feed is re-read from disk, so it is the version marshalled by
                  // processCategory in this run.
                  XenvWebSocketMessenger.getInstance().sendXenvMessage(unmarshalFeed(category)); // Can throw IOException          
               }
            }
         } 
         catch (IOException | IPCException ex) {
            LOG.error("Unable to push update data.", ex);
         }
      });
   }
}
