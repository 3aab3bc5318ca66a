/*
 * Shows one RegStatPanel per register in a leading flow layout and rebuilds all of them on every
 * register-status update. The constructor enrolls updateRegisterStatus with the data registration
 * manager for REGISTERS_STATUS data and starts with a single empty panel. Each update runs on the
 * Swing event thread, replaces the panels with a set sized to the incoming map, and fills them in
 * the map's iteration order.
 */
package oracle.retail.xenvironment.ui.infostatus.regstat;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

public class RegisterStatusView extends EnvPanel {
   private static final long serialVersionUID = 1L;
   private static final Logger LOG = LogManager.getLogger();

   private final FontConfigHelper _fontConfigHelper;
   private final XenvConfig _xenvConfig;

   public RegisterStatusView(FontConfigHelper argFontConfigHelper, DataRegistrationManager argDRM,
         XenvConfig argXenvConfig) {
      super(new FlowLayout(FlowLayout.LEADING));
      _fontConfigHelper = argFontConfigHelper;
      _xenvConfig = argXenvConfig;

      // From here on, every REGISTERS_STATUS push from the manager calls updateRegisterStatus.
      argDRM.enroll(DataRegistrantType.REGISTERS_STATUS, this::updateRegisterStatus);

      setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      setOpaque(false);
      init(1);
   }

   private List<RegStatPanel> init(int regCount) {
      removeAll();
      List<RegStatPanel> registers = new LinkedList<>();

      // When the view has not been laid out yet, its width is 0, so the column count is 0 and the
      // height stays 0.
      int numberOfColumns = (int)Math.ceil(getWidth() / _xenvConfig.getRegisterStatusPanelWidth());
      int totalHeight = 0;

      if (numberOfColumns > 0) {
         // There is always one extra row. For example, 4 registers in 2 columns gives 4/2+1 = 3
         // rows, and 5 registers gives 3 rows as well.
         int numberOfRows = (regCount / numberOfColumns) + 1;
         totalHeight = (numberOfRows * _xenvConfig.getRegisterStatusPanelHeight());
      }
      // A width of 1 leaves the actual width to the parent container; only the height is computed.
      setPreferredSize(new Dimension(1, totalHeight));
      setSize(new Dimension(1, totalHeight));

      for (int i = 0; i < regCount; i++) {
         RegStatPanel rp = new RegStatPanel(_fontConfigHelper, _xenvConfig);
         add(rp);
         registers.add(rp);
      }
      return registers;
   }

   /**
    * Synchronized so that concurrent pushes rebuild the panels one at a time. invokeAndWait also
    * blocks the calling thread until the Swing work is done.
    */
   private synchronized void updateRegisterStatus(IRegistrantData argData) {
      UIHelper.invokeAndWait(() -> {
         final EntryMessage e = LOG.traceEntry("updateRegisterStatus({})", argData);
         try {
            // Data of any other type causes a ClassCastException, which is caught and logged
            // below; the panels are left untouched.
            Map<String, RegistersStatusData> map = ((RegistersStatusListData) argData).getMap();

            // Because init creates exactly map.size() panels, the iterator below yields exactly
            // one panel per map entry.
            List<RegStatPanel> panels = init(map.size());

            Iterator<RegStatPanel> i = panels.iterator();
            for (RegistersStatusData entry : map.values()) {
               i.next().updateData(entry);
            }
         } catch (Exception ex) {
            LOG.catching(ex);
         } finally {
            LOG.traceExit(e);
         }
      });
   }
}
