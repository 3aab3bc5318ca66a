/*
 * Wraps a MenuKey and forwards nearly every getter to it, adding an authenticated user and role
 * that decide whether a password prompt is still needed. make gives null for a null key, and
 * derive copies the stored credentials onto an event for another key. setAuthentication must be
 * called before isPromptPassword for the prompt to be skipped.
 */
package oracle.retail.xenvironment.ui.menu;

import com.google.common.base.MoreObjects;

import dtv.util.StringUtils;

import oracle.retail.xenvironment.ui.i18n.Translatable;

/**
 * Represents the event that occurs from associating a keyboard shortcut with another action. This event
 * also stores authentication information for verifying certain key press events.
 */
public final class XenvMenuKeyEvent
{
   private final MenuKey _menuKey;
   // Authentication related fields
   private String _authenticatedUser;
   private String _authenticatedRole;

   /**
    * Returns null rather than an event when argMenuKey is null, so callers have to check the
    * result.
    */
   public static XenvMenuKeyEvent make(MenuKey argMenuKey) {
      if (argMenuKey == null) {
         return null;
      }
      return new XenvMenuKeyEvent(argMenuKey);
   }
   
   private XenvMenuKeyEvent(MenuKey argMenuKey)
   {
      _menuKey = argMenuKey;
   }

   /**
    * Builds an event for a different key but keeps this event's user and role, so a login already
    * done carries over; argMenuKey is not null-checked here, unlike make.
    */
   public XenvMenuKeyEvent derive(MenuKey argMenuKey) {
      XenvMenuKeyEvent derived = new XenvMenuKeyEvent(argMenuKey);
      derived._authenticatedUser = _authenticatedUser;
      derived._authenticatedRole = _authenticatedRole;
      return derived;
   }

   public String getActionCommand()
   {
      return _menuKey.getActionCommand();
   }

   public int getKeyEventCode()
   {
      return _menuKey.getKeyEventCode();
   }

   public Translatable getKeyLabel()
   {
      return _menuKey.getKeyLabel();
   }

   public String getMenukeyName()
   {
      return _menuKey.getMenukeyName();
   }

   public String getProgramToRun()
   {
      return _menuKey.getProgramToRun();
   }

   public String getPromptConfirmMessageKey()
   {
      return _menuKey.getPromptConfirmMessageKey();
   }

   public String getRoleRequired()
   {
      return _menuKey.getRoleRequired();
   }

   public String getRunArgument()
   {
      return _menuKey.getRunArgument();
   }

   public int getWaitMillis()
   {
      return _menuKey.getWaitMillis();
   }

   /**
    * A key with no button counts as enabled; only an existing button that is disabled makes this
    * false.
    */
   public boolean isButtonEnabled() {
      EnvButton button = _menuKey.getMenuKey();
      return button == null || button.isEnabled();
   }

   public boolean isGlobalHotKey()
   {
      return _menuKey.isGlobalHotKey();
   }

   public boolean isHotKey()
   {
      return _menuKey.isHotKey();
   }

   public boolean isPromptConfirm()
   {
      return _menuKey.getPromptConfirm();
   }

   /**
    * A prompt is needed only when the key asks for a password and the stored credentials do not
    * already satisfy the key's required role.
    */
   public boolean isPromptPassword()
   {
      return _menuKey.getPromptPassword() && !isAuthenticated();
   }

   public void setAuthentication(String argUsername, String argRole)
   {
      _authenticatedUser = argUsername;
      _authenticatedRole = argRole;
   }

   @Override
   public String toString() {
      return MoreObjects.toStringHelper(this).add("menukey", _menuKey).add("user", _authenticatedUser)
            .add("role", _authenticatedRole).toString();
   }

   /**
    * With no user the event is never authenticated; with a user, a required role that
    * StringUtils.isEmpty reports empty always passes, otherwise the stored role must equal it
    * exactly, so required "MGR" with role "mgr" fails.
    */
   private boolean isAuthenticated()
   {
      if (_authenticatedUser == null)
      {
         return false;
      }

      String roleRequired = _menuKey.getRoleRequired();
      if (StringUtils.isEmpty(roleRequired))
      {
         return true;
      }
      else
      {
         return roleRequired.equals(_authenticatedRole);
      }
   }
}
