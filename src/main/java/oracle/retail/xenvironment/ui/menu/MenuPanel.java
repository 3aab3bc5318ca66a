package oracle.retail.xenvironment.ui.menu;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.retail.xenvironment.ui.RoleManager;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.context.ContextConfigHelper;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.keyhandler.KeyHandlerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds a JPanel splitted into grids. This guy will automatically register each MenuItem, and their corresponding future KeyCode.
 */
public final class MenuPanel {

   private static final Logger LOG = LogManager.getLogger(MenuPanel.class);
   /** The card layout for this panel. */
   private final CardLayout _layout;
   /** The root panel containing the menu. */
   private final JPanel _rootMenuPanel;
   /** The panel shown while the menu is disabled. */
   private final MenuGroupPanel _disabledMenuPanel = new MenuGroupPanel(new TableLayout(new double[][] { { 0.01, -1, 0.01 }, { 0.01, -1, 0.01 } }));
   /** The menu panel, where the menuItems are registered. */
   private MenuGroupPanel _menu = null;
   /** the key is the String equivalent of the button name, the value is the corresponding MenuButton. */
   private Map<String, MenuKey> _menuKeyList;
   /** Tracks if the menu is enabled or disabled */
   private boolean _menuEnabled = true;

   @Inject
   private MenuConfigHelper _menuConfigHelper;
   @Inject
   private ContextConfigHelper _contextConfigHelper;
   @Inject
   private KeyHandlerFactory _keyHandlerFactory;
   @Inject
   private FontConfigHelper _fontConfigHelper;
   @Inject
   private MenuKey.Factory _menuKeyFactory;

   private MenuPanel()
   {
      _layout = new CardLayout();
      _rootMenuPanel = new JPanel(_layout);
   }

   /**
    * Gets the root menu panel.
    */
   public JPanel getRootMenuPanel()
   {
      return _rootMenuPanel;
   }

   public void setMenu(final boolean enabled)
   {
      _menuEnabled = enabled;
      if (enabled)
      {
         // The card names "enabled" and "disabled" must match those used when the cards are added
         // in getMenuBar.
         _layout.show(_rootMenuPanel, "enabled");
      }
      else
      {
         _layout.show(_rootMenuPanel, "disabled");
      }
   }

   /**
    * Rebuilds the whole menu for the given context, replacing any previous buttons and key
    * registrations.
    */
   public void setMenuContext(String requestedContext) {
      getMenuBar(requestedContext);
   }

   /**
    * True if the menu panel is enabled.
    */
   protected boolean isMenuEnabled()
   {
      return _menuEnabled;
   }

   /**
    * Create a menu bar based on the given requested context.
    * 
    * @param menuContext the menu context to build the menu bar for
    */
   private void getMenuBar(String menuContext)
   {
      // Remove the previous key assignments if any
      if (_menuKeyList != null)
      {
         // The old map is the only record of which key names this panel registered, so they are
         // removed before the map is replaced.
         for (String menuKey : _menuKeyList.keySet())
         {
            _keyHandlerFactory.removeMenuKeyRegistrant(menuKey);
         }
      }

      _menuKeyList = new HashMap<>();
      // Thirteen fill columns (-1) alternate with twelve fixed columns of 4, so buttons sit at
      // even column indexes 0 to 24 and at most thirteen fit in one row.
      _menu = new MenuGroupPanel(
            new TableLayout(
                  new double[]
                  {
                        -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1, 4, -1
                  },
                  new double[]
                  {
                        -1.0
                  } ));
      _menu.setFocusable(true);
      _menu.setBorder(null);
      MenuConfigImpl mci = _menuConfigHelper.getMenuCfgImpl();
      // Print the Menu to LOG
      LOG.debug(mci);

      // Null when the context is missing from the configuration; the empty menu is still installed
      // below.
      List<String> contextAction = mci.getMenuContextList().get(menuContext);
      LOG.debug(() -> "Menu Ctx List: " + contextAction);

      //  Setup the menu set context list
      if (contextAction == null)
      {
         LOG.error("No menu context list for this context, see XenvMenuConfig.xml <Application_Context>");
      }
      else
      {
         // Roles of this context with their type
         Map<String, RoleManager.RoleType> contxtRoles = mci.getContextRoles(menuContext);
         if (contxtRoles != null)
         {
            // Steps by 2 to skip the spacer columns; for example, the third action goes to cell
            // "4, 0".
            int keyIndx = 0;
            // construct the menu items buttons for this context
            {
               for (String action : contextAction)
               {
                  MenuKey menuitm = _menuKeyFactory.valueOf(action);
                  _menu.add(menuitm.getMenuKey(), String.valueOf(keyIndx) + ", 0");
                  // Keyed by key name, so a repeated name replaces the earlier map entry even
                  // though both buttons are added.
                  _menuKeyList.put(menuitm.getMenukeyName(), menuitm);
                  keyIndx += 2;
               }
            }
         }
         else
         {
            LOG.error("No Roles for this menuset context, see XenvMenuConfig.xml <Application_Context> for a particular context/role(s)");
         }
      }
      JLabel disabledLabel = new JLabel(TranslationHelper.tr("_menuPanel.EscapeToReturnToMainScreen"));
      disabledLabel.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
      disabledLabel.setOpaque(false);
      disabledLabel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
      _disabledMenuPanel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
      _disabledMenuPanel.removeAll();
      _disabledMenuPanel.add(disabledLabel, "1,1,1,1,c,c");
      _rootMenuPanel.setOpaque(false);
      // Clearing first keeps exactly one "enabled" and one "disabled" card after repeated
      // rebuilds.
      _rootMenuPanel.removeAll();
      _rootMenuPanel.add(_menu, "enabled");
      _rootMenuPanel.add(_disabledMenuPanel, "disabled");
      // Applied only after both cards exist; CardLayout.show does nothing for a name that has not
      // been added.
      setMenu(_contextConfigHelper.getContextCfgImpl(menuContext).isMenuEnabled());
   }
}
