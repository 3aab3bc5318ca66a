package oracle.retail.xenvironment.webui;

import dtv.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;

import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.util.MarkerHelper;

/**
 * An instance of this class represents a localized alert.<br/>
 * <br/>
 * A note to those enhancing this class: It is essential that the fields of this
 * class all be serializable.<br/>
 * Reflection is used to write an instance of {@link Alert} to the JSON file
 * sent to the UI.
 */
public class Alert
{

   /**
    * Max size allowed for detail string.
    */
   private static final int MAX_SIZE_TO_READ = 8388608; // 8MB = 8*1024*1024

   /**
    * Must equal the JSON property name Jackson derives from getDetail(), because Alerts strips the
    * detail out of the JSON by this name.
    */
   public static final String DETAIL_ATTR = "detail";

   private final String _alertId;
   private String _detail;
   private final String _originatingHost;
   private final boolean _canBeUserDeleted;
   private String _mainMsgKey;
   private String _subMsgKey;
   private String _promptKey;
   private boolean _bringUiToForeground;

   /**
    * Creates an alert from a marker file, reading its content as the detail.
    *
    * @param argAlertFile the alert marker file
    * @throws IOException if the file cannot be read
    */
   public Alert(Path argAlertFile) throws IOException
   {
      super();
      _alertId = argAlertFile.getFileName().toString();
      // Reads at most MAX_SIZE_TO_READ bytes, so a 10 MB file yields an 8388608-byte buffer and
      // the rest is ignored.
      int localSizeToRead = (argAlertFile.toFile().length() <= MAX_SIZE_TO_READ ? (int) argAlertFile.toFile().length() : MAX_SIZE_TO_READ);
      byte[] data = new byte[localSizeToRead];

      // An empty file leaves _detail null rather than an empty string.
      if (argAlertFile.toFile().length() > 0)
      {
         try (FileInputStream fis = new FileInputStream(argAlertFile.toFile()))
         {
            fis.read(data, 0, data.length);
         }

         _detail = StringUtils.getString(data);
      }

      // The host and deletability both come from the marker file name, not its content.
      _originatingHost = MarkerHelper.getHostNameFromMarkerFile(_alertId);
      _canBeUserDeleted = MarkerHelper.isRemoteMarker(_alertId);
   }

   /**
    * The message keys stay null until the setters are called, as createAlert does for file-based
    * alerts.
    */
   public Alert(String argAlertId, String argDetail, String argOriginatingHost, boolean argCanBeUserDeleted)
   {
      _alertId = argAlertId;
      _detail = argDetail;
      _originatingHost = argOriginatingHost;
      _canBeUserDeleted = argCanBeUserDeleted;
   }

   public boolean canBeUserDeleted()
   {
      return _canBeUserDeleted;
   }

   public String getAlertId()
   {
      return _alertId;
   }

   public String getDetail()
   {
      return _detail;
   }

   public String getMainMsg()
   {
      return TranslationHelper.tr(_mainMsgKey);
   }

   public String getOriginatingHost()
   {
      return _originatingHost;
   }

   public String getPromptKey()
   {
      return _promptKey;
   }

   public String getSubMsg()
   {
      return TranslationHelper.tr(_subMsgKey);
   }

   public boolean isBringUiToForeground()
   {
      return _bringUiToForeground;
   }

   public void setBringUiToForeground(boolean argBringUiToForeground)
   {
      _bringUiToForeground = argBringUiToForeground;
   }

   public void setMainMsgKey(String argMainMsgKey)
   {
      _mainMsgKey = argMainMsgKey;
   }

   public void setPromptKey(String argPromptKey)
   {
      _promptKey = argPromptKey;
   }

   public void setSubMsgKey(String argSubMsgKey)
   {
      _subMsgKey = argSubMsgKey;
   }
}
