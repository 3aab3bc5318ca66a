package oracle.retail.xenvironment.webui;

import oracle.retail.xenvironment.ui.i18n.TranslationHelper;

/**
 * An instance of this class represents all the data we need about a user to
 * present in the WebUI.
 */
public class WebUiUserData
{

   private final String _userId;
   private final String _prefLang;

   /**
    * An instance of this class represents all the data we need about a user to
    * present in the WebUI.
    *
    * @param argUserId the user id
    * @param argPrefLang the preferred language
    */
   public WebUiUserData(String argUserId, String argPrefLang)
   {
      super();
      _userId = argUserId;
      _prefLang = argPrefLang;
   }

   public String getAvatar()
   {
      // Always empty.
      return "";
   }

   public String getDisplayName()
   {
      // The translated "_user" text, a space, then the id, e.g. "User 42" when the text is "User"
      // and the id is 42.
      return TranslationHelper.tr("_user") + " " + _userId;
   }

   public String getPrefLang()
   {
      return _prefLang;
   }

   public String getUserId()
   {
      return _userId;
   }

}
