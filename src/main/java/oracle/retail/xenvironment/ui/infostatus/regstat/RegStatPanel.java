/*
 * Displays one register's status card: register number, lead role, status, JVM and TS engine
 * versions, and host name, laid out on a TableLayout grid with a status image across the top three
 * rows. The constructor creates the labels, gives label-text and value-text labels their separate
 * configured fonts, and places them on the grid. updateData fills the card from a
 * RegistersStatusData, sets colours from its status and active flag, and swaps between the active
 * and inactive images. The accessible name is the concatenated text of all labels.
 */
package oracle.retail.xenvironment.ui.infostatus.regstat;

import java.awt.Color;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.retail.xenvironment.XenvRole;
import oracle.retail.xenvironment.XenvType;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.component.EnvImagePanel;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.MJLabel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;

public class RegStatPanel extends EnvPanel {

   private static final long serialVersionUID = -9050472612618755978L;
   private final JComponent _regStatImg;
   private final JComponent _regStatInactiveImg;

   private final JLabel _regTitle;
   private final JLabel _regNo;
   private final JLabel _statusLabel;
   private final JLabel _regStatus;
   private final JLabel _regRole;
   private final JLabel _engVerLabel;
   private final JLabel _tsVerLabel;
   private final JLabel _engVerVal;
   private final JLabel _tsVerVal;
   private final JLabel _hostName;

   public RegStatPanel(FontConfigHelper argFontConfigHelper, XenvConfig argXenvConfig) {
      // In TableLayout, values between 0 and 1 are fractions of the space and larger values are
      // pixels. The columns are 4% margin, 33% labels, a 5-pixel gap, 67% values and 4% margin.
      // The rows are 20-pixel text rows separated by small fractional gaps, with a 24-pixel last
      // text row for the host name.
      super(new TableLayout(new double[][] {{.04, .33, 5, .67, .04},
                                            {20, 20, 20, .02, 20, .015, 20, .015, 20, .015, 24, .02}}));

      _regStatImg = new EnvImagePanel(XenvImage.REG_STATUS);
      _regStatInactiveImg = new EnvImagePanel(XenvImage.REG_STATUS_INACTIVE);

      _regTitle = new MJLabel(TranslationHelper.tr("_register"));
      _regNo = new MJLabel();
      _statusLabel = new MJLabel(TranslationHelper.tr("_status"));
      _regStatus = new MJLabel();
      _regRole = new MJLabel();
      _engVerLabel = new MJLabel(TranslationHelper.tr("_jvmVersion"));
      _tsVerLabel = new MJLabel(TranslationHelper.tr("_tsVersionLabel") + ":");
      _engVerVal = new MJLabel("");
      _tsVerVal = new MJLabel("");
      _hostName = new MJLabel();

      setOpaque(true);
      setBackground(Colors.WHITE);

      _regTitle.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_LABEL));
      _regNo.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_LABEL));
      _statusLabel.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_LABEL));
      _engVerLabel.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_LABEL));
      _tsVerLabel.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_LABEL));
      _regStatus.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_VALUE));
      _regRole.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_VALUE));
      _engVerVal.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_VALUE));
      _tsVerVal.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_VALUE));
      _hostName.setFont(argFontConfigHelper.getFont(FontNameTypes.XENV_REGSTAT_VALUE));

      // Constraints read first column, first row, last column, last row, then horizontal and
      // vertical alignment. For example, "1,0,1,0,L,F" puts the title in column 1, row 0,
      // left-aligned and filling the row height.
      add(_regTitle, "1,0,1,0,L,F");
      add(_regNo, "3,0,3,0,L,F");
      add(_regRole, "1,1,2,1");
      // Both images cover the same cells, columns 2 to 4 and rows 0 to 2. After updateData, only
      // one of them is visible.
      add(_regStatInactiveImg, "2,0,4,2,F,F");
      add(_regStatImg, "2,0,4,2");
      add(_statusLabel, "1,4,1,4,L,F");
      add(_regStatus, "3,4,3,4,L,F");

      add(_engVerLabel, "1,6,1,6,L,F");
      add(_engVerVal, "3,6,3,6,L,F");
      add(_tsVerLabel, "1,8,1,8,L,F");
      add(_tsVerVal, "3,8,3,8,L,F");

      add(_hostName, "1,10,4,10,L,F");

      // Focusability is only switched on here. When keyboard traversal is disabled, the panel's
      // default focusability is left unchanged.
      if (argXenvConfig.isKeyboardTraversalEnabled()) {
         setFocusable(true);
      }
   }

   @Override
   public AccessibleContext getAccessibleContext() {
      // A new accessible context is created on every call, so its name always reflects the labels'
      // current text.
      return new AccessibleRegStatPanel();
   }

   protected void updateData(IRegistrantData argData) {
      // Any data that is not a RegistersStatusData is ignored and leaves the panel unchanged.
      if (argData instanceof RegistersStatusData) {
         RegistersStatusData data = (RegistersStatusData) argData;
         // There is no else branch, so a non-lead role leaves the role label with whatever text it
         // already had.
         if (XenvRole.lead.name().equalsIgnoreCase(data.getRole())) {
            _regRole.setText(TranslationHelper.tr("_lead"));
         }
         _regNo.setText(" " + data.getRegister());
         // For thin systems, the status label is hidden and the status value text is not set. For
         // all other system types, the status key is translated and shown.
         if (!XenvType.thin.name().equalsIgnoreCase(data.getSystemType())) {
            _regStatus.setText(" " + TranslationHelper.tr(data.getStatus()));
            _statusLabel.setVisible(true);
         }
         else {
            _statusLabel.setVisible(false);
         }

         _hostName.setText(data.getHostName());
         _engVerVal.setText(data.getEnvEngineVersion());
         _tsVerVal.setText(data.getEnvEngineVersionTS());

         // The active image and the foreground colours set below are the defaults. The inactive
         // block further down overrides them, so it must stay after them.
         _regStatInactiveImg.setVisible(false);
         _regStatImg.setVisible(true);

         // The status is a translation key and is dereferenced directly, so it must be present.
         // Only the open status keeps the status value black; every other status greys it.
         if (data.getStatus().equalsIgnoreCase("_registersStatusListOpen")) {
            _regTitle.setForeground(Colors.BLACK);
            _regNo.setForeground(Colors.BLACK);
            _statusLabel.setForeground(Colors.BLACK);
            _regStatus.setForeground(Colors.BLACK);
            _engVerLabel.setForeground(Colors.BLACK);
            _tsVerLabel.setForeground(Colors.BLACK);
            _hostName.setForeground(Colors.BLACK);

            _engVerLabel.setForeground(Colors.BLACK);
            _tsVerLabel.setForeground(Colors.BLACK);
            _engVerVal.setForeground(Colors.BLACK);
            _tsVerVal.setForeground(Colors.BLACK);
         }
         else {
            _regTitle.setForeground(Colors.BLACK);
            _regNo.setForeground(Colors.BLACK);
            _statusLabel.setForeground(Colors.BLACK);
            _regStatus.setForeground(Color.GRAY);
            _engVerLabel.setForeground(Colors.BLACK);
            _tsVerLabel.setForeground(Colors.BLACK);
            _hostName.setForeground(Colors.BLACK);

            _engVerLabel.setForeground(Colors.BLACK);
            _tsVerLabel.setForeground(Colors.BLACK);
            _engVerVal.setForeground(Colors.BLACK);
            _tsVerVal.setForeground(Colors.BLACK);
         }

         // This check runs last so that inactivity wins over any status. For example, an open but
         // inactive register shows the inactive text, greys every label except the role, and shows
         // the inactive image.
         if (!data.isActive()) {
            _regStatus.setText(" " + TranslationHelper.tr("_regStatusInactive"));
            _regTitle.setForeground(Color.GRAY);
            _regNo.setForeground(Color.GRAY);
            _statusLabel.setForeground(Color.GRAY);
            _regStatus.setForeground(Color.GRAY);
            _hostName.setForeground(Color.GRAY);

            _engVerLabel.setForeground(Color.GRAY);
            _tsVerLabel.setForeground(Color.GRAY);
            _engVerVal.setForeground(Color.GRAY);
            _tsVerVal.setForeground(Color.GRAY);

            _regStatInactiveImg.setVisible(true);
            _regStatImg.setVisible(false);
         }
      }
   }

   protected class AccessibleRegStatPanel extends JPanel.AccessibleJPanel {
      private static final long serialVersionUID = -3403166472858331487L;

      protected AccessibleRegStatPanel() {
         super();
      }

      @Override
      public String getAccessibleName() {
         // The label texts are joined in this fixed order with no separator, which is why the
         // value labels carry a leading space.
         return Arrays.asList(_regTitle, _regNo, _regRole, _statusLabel, _regStatus, _engVerLabel,
                              _engVerVal, _tsVerLabel, _tsVerVal, _hostName).stream()
               .map(JLabel::getText).collect(Collectors.joining());
      }
   }
}
