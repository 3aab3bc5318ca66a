/*
 * Sends the newest file listed in one category's local RSS feed to the extension store through the
 * web-socket messenger. It returns success early when no extension store is active or the feed has
 * no items, and a warning when the feed file is missing or sending fails.
 */
package oracle.retail.xenvironment.atoms.update;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.atoms.update.rss.Item;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action handler for uploading the latest update for a specific category to the extension store.
 */
public class UploadLatestUpdateToExtensionStore extends Atom {

   private static final Logger LOG = LogManager.getLogger();
   private static final String CATEGORY = "category";

   @Inject
   private UpdateHelper _updateHelper;
   @Inject
   private RegistrationDataManager _rdm;

   /**
    * {@inheritDoc}
    */
   @Override
   protected ActionResult runAtomImpl() 
      throws JAXBException, IOException {
      // Checked first, so the feed is never read when no extension store is active.
      if (!_rdm.isExtensionStoreActive()) {
         return ActionResult.success("No extension store is active.");
      }
      
      if( !_updateHelper.getRssFeedFile(getCategory()).exists() ) {
         return ActionResult.warning("RSS feed file does not exist locally, skipping for now.");
      }
      
      EnvRSS rss = _updateHelper.getRssFeed(getCategory());
      
      Item item;
      // More than one item only logs a warning; the newest item is still chosen.
      if( rss.getChannel().getItems().size() > 1 ) {
         LOG.warn("This RSS feed has more than one update in it.");
      }
      try {
         // Sorting oldest first and keeping the second of each pair leaves the last element:
         // timestamps 100, 300, 200 sort to 100, 200, 300 and yield the 300 item. An empty list
         // makes get() throw, which is caught below.
         item = rss.getChannel().getItems().stream()
            .sorted(Comparator.comparing(Item::getLastModifiedTimeStamp)).reduce((first, second) -> second).get(); // Return the latest update to send.
      } catch( NoSuchElementException ex ) {
         return ActionResult.success("No updates available for this category.");
      }
      
      // The item title is used as the file name inside the category's update directory.
      File updateFile = new File(_updateHelper.getUpdateDirectory(getCategory()), item.getTitle());

      XenvWebSocketFile wsFile = new XenvWebSocketFile(_updateHelper.getWebLocation(getCategory()), updateFile);
      try {
         XenvWebSocketMessenger.getInstance().sendXenvMessage(wsFile);
      } catch( IOException ex ) {
         // A failed send becomes a warning, not a thrown error.
         return ActionResult.warning("Unable to send file to extension store.");
      }
      
      return ActionResult.success("File sent to extension store.");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void validateConfigs() {
      assertSet(CATEGORY);
   }

   private String getCategory() {
      return config().get(CATEGORY);
   }
}
