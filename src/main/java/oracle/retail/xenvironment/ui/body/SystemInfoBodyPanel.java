/*
 * Builds and refreshes a four-tab Swing view of host, JVM, display, network and processor details,
 * plus text lists of OS services, processes and printers. init, which relies on the injected
 * helpers already being set, takes every probe from ProbeFactory and lays out the tabs. The
 * overview tab is a split pane of two TableLayout grids of caption and value labels. Activation
 * through setActiveImpl runs the first updateDisplay and registers a TimeoutEventHandler, whose
 * TIMER_DATA_UPDATE ticks reach timerTaskUpdate to refresh the data and count towards the
 * configured context timeout. Each probe read waits up to 30 seconds and falls back to "n-a",
 * which blanks the matching caption rather than showing a value.
 */
package oracle.retail.xenvironment.ui.body;

import dtv.i18n.IFormatter;
import dtv.i18n.OutputContextType;
import dtv.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.generated.ui.OSType;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.SystemInfoHelper;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.EnvTextArea;
import oracle.retail.xenvironment.ui.component.MJLabel;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.context.ContextConfigHelper;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.probe.ProbeData;
import oracle.retail.xenvironment.ui.probe.ProbeFactory;
import oracle.retail.xenvironment.ui.probe.ProbeType;
import oracle.retail.xenvironment.ui.task.ITimeoutEventHandler;
import oracle.retail.xenvironment.ui.task.TimeoutEventHandler;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The SystemInfoBodyPanel class displays information about the system such as:
 * 
 * <ul>
 * <li>PC and Operating System details and version</li>
 * <li>Java VM details and version</li>
 * <li>Display model and mode</li>
 * <li>Current services running on the OS</li>
 * <li>Current running processes</li>
 * <li>Installed printers</li>
 * </ul>
 * 
 * The panel also updates the display in response to Timer action ticks
 *
 */

public class SystemInfoBodyPanel extends AbstractBodyPanel
      implements
      ITimeoutEventHandler
{
   /**
    * 1000 * 60 * 60 = 3,600,000 ms, used to turn the time zone offset into whole hours.
    */
   private static final int MS_PER_HOUR = 1000 * 60 * 60;
   /**
    * Fraction of the overview width given to the left grid; on a 1000 px wide split pane the
    * divider lands near 450 px.
    */
   private static final double DIVIDER_LOCATION = 0.45;

   private static final Logger LOG = LogManager.getLogger(SystemInfoBodyPanel.class);

   private static final long serialVersionUID = 7961130552677611095L;

   /**
    * The only tick value timerTaskUpdate acts on, compared case-insensitively.
    */
   public static final String TIMER_DATA_UPDATE = "TIMER_DATA_UPDATE";
   public static final String TIMER_TIMEOUT = "TIMER_TIMEOUT";

   @Inject
   private XenvConfig _xenvConfig;

   @Inject
   private FontConfigHelper _fontConfigHelper;

   // Probes
   private ProbeData _probeListOsServices;
   /**
    * Each probe is assigned once in init; updateDisplay refreshes only the three list probes,
    * while the single-value probes are just read.
    */
   private ProbeData _probeListOsProcesses;
   private ProbeData _probeListOsPrinters;
   private ProbeData _probePcManufacter;
   private ProbeData _probePcModel;
   private ProbeData _probeOsName;
   private ProbeData _probeOsVersion;
   private ProbeData _probeOSServicePack;
   private ProbeData _probeVideoName;
   private ProbeData _probeVideoMode;
   private ProbeData _probeIpAddress;
   private ProbeData _probeListProcessors;

   /**
    * Treats null, empty and the "n-a" fallback from getProbeValue (any letter case) alike as "no
    * value".
    */
   private static boolean isNa(String value)
   {
      return StringUtils.isEmpty(value) || "n-a".equalsIgnoreCase(value);
   }

   /**
    * Value labels filled by updateSplitFieldValues; a label is only written when its probe has a
    * value, so on a miss it keeps whatever text it held before.
    */
   private final MJLabel _mljOSTZData = new MJLabel();
   private final MJLabel _mljDisplayModelData = new MJLabel();
   private final MJLabel _mljDisplayModeData = new MJLabel();
   private final MJLabel _mljAvailableProcessors = new MJLabel();
   private final MJLabel _mljSystemSunCPU = new MJLabel();
   private final JTextArea _mljIPInfo = new EnvTextArea();
   private final MJLabel _mljIPAddress = new MJLabel();
   private final MJLabel _mjlPCMfgData = new MJLabel();
   private final MJLabel _mjlPCMfgModel = new MJLabel();
   private final MJLabel _mjlOSName = new MJLabel();
   private final MJLabel _mjlOSVersion = new MJLabel();
   private final MJLabel _mjlOSSP = new MJLabel();
   /**
    * These JVM and user values come from system properties read once, when the panel is
    * constructed, and are never refreshed.
    */
   private final MJLabel _mjlSystemJavaRuntimeName = new MJLabel(System.getProperties()
         .getProperty("java.runtime.name"));
   private final MJLabel _mjlSystemJavaVMVendor = new MJLabel(System.getProperties().getProperty("java.vm.specification.vendor"));
   private final MJLabel _mjlSystemJavaVersion = new MJLabel(System.getProperties().getProperty("java.version"));
   private final MJLabel _mljSystemUserName = new MJLabel(System.getProperties().getProperty("user.name"));
   private final MJLabel _mljSystemUserLanguage = new MJLabel(System.getProperties().getProperty("user.language"));
   private final MJLabel _mljTimeZone = new MJLabel();
   /**
    * Created in init; its first paint applies the deferred DIVIDER_LOCATION.
    */
   private SplitPaneDivider _statsSplitPane;
   private JTabbedPane _tabs;
   /**
    * Each list panel wraps one scroll pane and text area and becomes one tab after the overview.
    */
   private final EnvPanel _listPanelSrvs = new EnvPanel(new BorderLayout());
   private final EnvPanel _listPanelProcs = new EnvPanel(new BorderLayout());
   private final EnvPanel _listPanelPrinters = new EnvPanel(new BorderLayout());
   private final JTextArea _jtaProcesses = new EnvTextArea();
   private final JTextArea _jtaServices = new EnvTextArea();
   private final JTextArea _jtaPrinters = new EnvTextArea();

   private final JScrollPane _jspPrinter = new JScrollPane(_jtaPrinters);
   private final JScrollPane _jspProcesses = new JScrollPane(_jtaProcesses);
   private final JScrollPane _jspServices = new JScrollPane(_jtaServices);

   /**
    * Caption labels; updateSplitFieldValues sets a caption, or a section heading, to "" when its
    * value is missing, so the row shows as empty.
    */
   private final MJLabel _pc = new MJLabel(TranslationHelper.tr("_pc"));
   private final MJLabel _pcMfg = new MJLabel(TranslationHelper.tr("_pcMfg"));
   private final MJLabel _pcModel = new MJLabel(TranslationHelper.tr("_pcModel"));
   private final MJLabel _os = new MJLabel(TranslationHelper.tr("_os"));
   private final MJLabel _osName = new MJLabel(TranslationHelper.tr("_osName"));
   private final MJLabel _osVersion = new MJLabel(TranslationHelper.tr("_osVersion"));
   private final MJLabel _osSP = new MJLabel(TranslationHelper.tr("_osSP"));
   private final MJLabel _jvm = new MJLabel(TranslationHelper.tr("_jvm"));
   private final MJLabel _jvmName = new MJLabel(TranslationHelper.tr("_jvmName"));
   private final MJLabel _jvmVendor = new MJLabel(TranslationHelper.tr("_jvmVendor"));
   private final MJLabel _jvmVersion = new MJLabel(TranslationHelper.tr("_jvmVersion"));
   private final MJLabel _sysUser = new MJLabel(TranslationHelper.tr("_sysUser"));
   private final MJLabel _sysUserName = new MJLabel(TranslationHelper.tr("_sysUserName"));
   private final MJLabel _sysUserLanguage = new MJLabel(TranslationHelper.tr("_sysUserLanguage"));
   private final MJLabel _timeZone = new MJLabel(TranslationHelper.tr("_timeZone"));
   private final MJLabel _timeZoneZone = new MJLabel(TranslationHelper.tr("_timeZoneZone"));
   private final MJLabel _gmtDst = new MJLabel(TranslationHelper.tr("_gmtDst"));
   private final MJLabel _display = new MJLabel(TranslationHelper.tr("_display"));
   private final MJLabel _displayModel = new MJLabel(TranslationHelper.tr("_displayModel"));
   private final MJLabel _displayMode = new MJLabel(TranslationHelper.tr("_displayMode"));
   private final MJLabel _network = new MJLabel(TranslationHelper.tr("_network"));
   private final MJLabel _networkInterface = new MJLabel(TranslationHelper.tr("_networkInterface"));
   private final MJLabel _networkIPAddress = new MJLabel(TranslationHelper.tr("_networkIPAddress"));
   private final MJLabel _processor = new MJLabel(TranslationHelper.tr("_processor"));
   private final MJLabel _processorAvailable = new MJLabel(TranslationHelper.tr("_processorAvailable"));
   private final MJLabel _processorCPUList = new MJLabel(TranslationHelper.tr("_processorCPUList"));

   @Inject
   private ContextConfigHelper _contextConfigHelper;

   /**
    * Timeout of the "MAIN_SYSTEM_INFO_CONTEXT" context, counted in TIMER_DATA_UPDATE ticks by
    * timerTaskUpdate.
    */
   private long _cfgSysTimeout;
   /**
    * Ticks counted since the last reset; compared against _cfgSysTimeout.
    */
   private long _sysTimeout = 0;

   /**
    * Non-null only while the panel is active; setActiveImpl creates it and deactivation or a
    * timeout unregisters it.
    */
   private TimeoutEventHandler _timeoutHandler = null;

   /** The flag changed to true after viewable is displayed */
   private boolean _displayed = false;

   @Inject
   private DisplayManager _displayManager;

   @Inject
   private ProbeFactory _probeFactory;

   @Inject
   private XenvEventQueue _xqueue;

   /**
    * Together with _timeFormatter, stamps the list tabs with the date and time of each refresh,
    * using the translation locale.
    */
   @Inject
   @Named("dateMediumFormatter")
   private IFormatter _dateFormatter;

   @Inject
   @Named("timeShortFormatter")
   private IFormatter _timeFormatter;

   /**
    * constructs new instance
    */
   private SystemInfoBodyPanel()
   {
   }

   /**
    * Restarts the tick count so the timeout is measured again from zero.
    */
   @Override
   public void resetTimeout()
   {
      _sysTimeout = 0;
   }

   /**
    * Handles one timer tick: it refreshes the data if the panel is enabled, then advances the
    * timeout counter and leaves for the main context once the limit is reached.
    */
   @Override
   public void timerTaskUpdate(String argData)
   {
      LOG.debug("timerTaskUpdate()");

      // Ticks that arrive while the panel is inactive neither refresh the data nor advance the
      // timeout.
      if (!isActive())
      {
         return;
      }

      // Any other argument is ignored, leaving the counter unchanged.
      if (TIMER_DATA_UPDATE.equalsIgnoreCase(argData))
      {
         if (isEnabled())
         {
            LOG.debug("SysInfo UpdateTimer");
            updateDisplay();
         }

         LOG.debug(() -> "SysInfo Timeout " + _sysTimeout);
         // The test comes before the increment, so with _cfgSysTimeout 3 the counter goes 0, 1, 2
         // and then 3, and the switch happens on the fourth tick; a configured 0 switches on the
         // first tick.
         if (_sysTimeout >= _cfgSysTimeout)
         {
            _sysTimeout = 0;
            if (_timeoutHandler != null)
            {
               _timeoutHandler.unRegister();
            }

            _displayManager.requestChangeDisplayContext("MAIN_CONTEXT");
         }

         // Also runs right after a reset, so the count restarts at 1 rather than 0.
         _sysTimeout++;
      }
   }

   /**
    * Activation registers a fresh TimeoutEventHandler; deactivation unregisters it and drops the
    * reference so it is not unregistered twice.
    */
   @Override
   protected void setActiveImpl(boolean argActive)
   {
      if (argActive)
      {
         // On later activations the data is not reloaded here; a please-wait indicator is shown
         // with the configured timer, and it is hidden at the end of the next updateDisplay.
         if (_displayed)
         {
            XenvFrame.showPleaseWait(_xenvConfig.getPleaseWaitTimerSystemInfoShow());
         }
         else
         {
            _displayed = true;

            updateDisplay();
         }

         // The handler is created on every activation, after the first data load has been queued.
         _timeoutHandler = new TimeoutEventHandler(_xqueue, this);
      }
      else if (_timeoutHandler != null)
      {
         _timeoutHandler.unRegister();
         _timeoutHandler = null;
      }
   }

   /**
    * Returns "" for a missing list, so the tab stays empty instead of showing a bare time stamp.
    */
   private String buildProbeText(ProbeData probe)
   {
      String probeValue = getProbeValue(probe);

      if (isNa(probeValue))
      {
         return "";
      }

      Date now = new Date();

      // Result has the form ">date time", a blank line, then the probe text, with both parts
      // formatted in the translation locale.
      return ">" + _dateFormatter.format(now, OutputContextType.DEFAULT, TranslationHelper.getLocale()) + " "
            + _timeFormatter.format(now, OutputContextType.DEFAULT, TranslationHelper.getLocale()) + "\n\n"
            + probeValue;
   }

   /**
    * Only Linux is detected; every other operating system is reported as WINDOWS.
    */
   private OSType getOSType()
   {
      if (SystemUtils.IS_OS_LINUX)
      {
         LOG.debug("OSType = Linux");
         return OSType.LINUX;
      }

      LOG.debug("OSType = Windows");
      return OSType.WINDOWS;
   }

   /**
    * Blocks the calling thread for up to 30 seconds; interruption, a failed probe or a timeout all
    * map to "n-a", which isNa then treats as missing.
    */
   private String getProbeValue(ProbeData argProbe)
   {
      try
      {
         return argProbe.get(30, TimeUnit.SECONDS);
      }
      catch (InterruptedException | ExecutionException | TimeoutException ex)
      {
         return "n-a";
      }
   }

   /**
    * Column widths are 1% margin, a 10 px indent, an 85 px caption column, a fill column for
    * values and a 1% margin; the 0.05 rows are proportional gaps between the PC, OS and JVM
    * sections.
    */
   private EnvPanel getStatsLeft()
   {
      LOG.debug("getStatusLeft()");
      // build layout data
      EnvPanel leftbody = new EnvPanel(new TableLayout(new double[][]
      {
            {
                  0.01, 10, 85, -1.0, 0.01
            },
            {
                  0.01, 30, 20, 20, 0.05, 20, 20, 20, 20, 0.05, 20, 20, 20, 20, 0.01
            }
            }));

      leftbody.setOpaque(true);
      leftbody.setBackground(Colors.WHITE);

      // Section headings span columns 1 to 2, starting in the indent column; captions sit in
      // column 2 and values in column 3, all left aligned and stretched vertically.
      leftbody.add(this._pc, "1,1,2,1,l,F");
      leftbody.add(this._pcMfg, "2,2,l,F");
      leftbody.add(this._mjlPCMfgData, "3,2,l,F");
      leftbody.add(this._pcModel, "2,3,l,F");
      leftbody.add(this._mjlPCMfgModel, "3,3,l,F");
      leftbody.add(this._os, "1,5,2,5, l,F");
      leftbody.add(this._osName, "2,6,l,F");
      leftbody.add(this._mjlOSName, "3,6,l,F");
      leftbody.add(this._osVersion, "2,7,l,F");
      leftbody.add(this._mjlOSVersion, "3,7,l,F");
      leftbody.add(this._osSP, "2,8,l,F");
      leftbody.add(this._mjlOSSP, "3,8,l,F");
      leftbody.add(this._jvm, "1,10,2,10,l,F");
      leftbody.add(this._jvmName, "2,11,l,F");
      leftbody.add(this._mjlSystemJavaRuntimeName, "3,11,l,F");
      leftbody.add(this._jvmVendor, "2,12,l,F");
      leftbody.add(this._mjlSystemJavaVMVendor, "3,12,l,F");
      leftbody.add(this._jvmVersion, "2,13,l,F");
      leftbody.add(this._mjlSystemJavaVersion, "3,13,l,F");

      return leftbody;
   }

   /**
    * Values go in the fixed 450 px column 4, with column 3 as a narrow gap; rows run in groups for
    * user, time zone, display, processor and network, separated by 0.05 gaps, and the last content
    * row is 100 px tall.
    */
   private EnvPanel getStatsRight()
   {
      LOG.debug("getStatusRight()");

      EnvPanel rightbody = new EnvPanel(new TableLayout(new double[][]
      {
            {
               0.01, 10, 0.2, 0.02, 450, 0.01
            },
            {
               // @formatter:off
               0.01, 
               20, 20, 20, 
               0.05,
               20, 20, 20, 20, 
               0.05,
               20, 20, 20, 
               0.05,
               20, 20, 20, 
               0.05,
               20, 20, 100,
               0.01
               // @formatter:on
            }
      }));

      rightbody.setOpaque(true);
      rightbody.setBackground(Colors.WHITE);

      rightbody.add(this._sysUser, "1,1,2,1,l,F");
      rightbody.add(this._sysUserName, "2,2,l,F");
      rightbody.add(this._mljSystemUserName, "4,2,l,F");
      rightbody.add(this._sysUserLanguage, "2,3,l,F");
      rightbody.add(this._mljSystemUserLanguage, "4,3,l,F");
      rightbody.add(this._timeZone, "1,5,2,5,l,F");
      rightbody.add(this._timeZoneZone, "2,6,l,F");
      rightbody.add(this._mljTimeZone, "4,6,l,F");
      rightbody.add(this._gmtDst, "2,7,l,F");
      rightbody.add(this._mljOSTZData, "4,7,l,F");
      rightbody.add(this._display, "1,10,2,10,l,F");
      rightbody.add(this._displayModel, "2,11,l,F");
      rightbody.add(this._mljDisplayModelData, "4,11,l,F");
      rightbody.add(this._displayMode, "2,12,l,F");
      rightbody.add(this._mljDisplayModeData, "4,12,l,F");
      rightbody.add(this._processor, "1,14,2,14,l,F");
      rightbody.add(this._processorAvailable, "2,15,l,F");
      rightbody.add(this._mljAvailableProcessors, "4,15,l,F");
      // Top aligned ("t") so that the caption lines up with the first line of the multi-line CPU
      // list.
      rightbody.add(this._processorCPUList, "2,16,l,t");
      // Under the "F" alignment used below, the cell size set by the layout decides the final
      // height.
      _mljSystemSunCPU.setPreferredSize(new Dimension(450, 100));
      rightbody.add(_mljSystemSunCPU, "4,16,l,F");
      rightbody.add(this._network, "1,18,2,18,l,F");
      rightbody.add(this._networkIPAddress, "2,19,l,F");
      rightbody.add(this._mljIPAddress, "4,19,l,F");
      rightbody.add(this._networkInterface, "2,20,l,t");

      // The interface text sits in its own scroll pane in the 100 px tall last row, so long output
      // scrolls instead of growing the grid.
      JScrollPane jspIPInfo = new JScrollPane(_mljIPInfo);
      jspIPInfo.getVerticalScrollBar().setUI(new XenvScrollBarUI());
      jspIPInfo.getHorizontalScrollBar().setUI(new XenvScrollBarUI());

      rightbody.add(jspIPInfo, "4,20,l,t");

      return rightbody;
   }

   /**
    * Builds the whole view once. It needs the injected helpers and must run before any activation
    * or tick, since updateDisplay reads the probe fields set here.
    */
   private void init()
   {
      // The timeout is read once here, so later changes to the context configuration have no
      // effect on this panel.
      _cfgSysTimeout = _contextConfigHelper.getContextCfgImpl("MAIN_SYSTEM_INFO_CONTEXT").getTimeout();

      _probeListOsServices = _probeFactory.getProbe(ProbeType.LIST_OS_SERVICES);
      _probeListOsProcesses = _probeFactory.getProbe(ProbeType.LIST_OS_PROCESSES);
      _probeListOsPrinters = _probeFactory.getProbe(ProbeType.LIST_PRINTERS);
      _probePcManufacter = _probeFactory.getProbe(ProbeType.PC_MANUFACTURER);
      _probePcModel = _probeFactory.getProbe(ProbeType.PC_MODEL);
      _probeOsName = _probeFactory.getProbe(ProbeType.OS_NAME);
      _probeOsVersion = _probeFactory.getProbe(ProbeType.OS_VERSION);
      _probeOSServicePack = _probeFactory.getProbe(ProbeType.OS_SP);
      _probeVideoName = _probeFactory.getProbe(ProbeType.VIDEO_NAME);
      _probeVideoMode = _probeFactory.getProbe(ProbeType.VIDEO_MODE);
      _probeIpAddress = _probeFactory.getProbe(ProbeType.IPADDRESS);
      _probeListProcessors = _probeFactory.getProbe(ProbeType.LIST_PROCESSORS);

      LOG.debug("initializeView()");

      // The body grid has one fill column between 1% margins; the title takes row 1 and the tab
      // pane takes the fill row 4.
      body().setOpaque(false);
      body().setBackground(Colors.MEDIUM_GREY);

      // @formatter:off
      body().setLayout(new TableLayout(new double[][]
      {
            {
               // x
               0.01, 
               -1.0,
               0.01
            } ,
            {
               // y
               0.01, 
               30, 
               30, 
               0.03, 
               -1.0, 
               0.01
            }
      }));

      MJLabel title = new MJLabel(TranslationHelper.tr("_SupportMenuItemSysInfo"));
      title.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_LARGE));
      body().add(title, "1,1");
      // @formatter:on

      JScrollPane jsStatsLeft = new JScrollPane(getStatsLeft());
      // Each grid is scrollable on its own, so a narrow divider position clips neither side.
      JScrollPane jsStatsRight = new JScrollPane(getStatsRight());

      _statsSplitPane = new SplitPaneDivider(JSplitPane.HORIZONTAL_SPLIT, jsStatsLeft, jsStatsRight);
      _statsSplitPane.setOneTouchExpandable(false);
      // Stored by SplitPaneDivider and applied at its first paint, when the pane has a real size.
      _statsSplitPane.setDividerLocation(DIVIDER_LOCATION);

      // These global UIManager defaults must be in place before the tabbed pane installs its UI,
      // which reads them; they also apply to tabbed panes created later elsewhere.
      UIManager.put("TabbedPane.selected", Colors.SPLITPANE_TAB_SELECTED_BG_BLUE);
      UIManager.put("TabbedPane.selectedForeground", Colors.WHITE);
      UIManager.put("TabbedPane.foreground", Colors.WHITE);
      UIManager.put("TabbedPane.background", Colors.SPLITPANE_TAB_BG_BLUE);
      UIManager.put("TabbedPane.tabInsets", new Insets(15, 60, 15, 60));

      // The custom UI changes how mouse clicks select a tab.
      _tabs = new JTabbedPane();
      _tabs.setUI(new MyTabbedPaneUI());

      _tabs.addTab(TranslationHelper.tr("_tabOverview"), _statsSplitPane);

      // Every scroll pane gets the application's scroll bar look.
      _jspPrinter.getVerticalScrollBar().setUI(new XenvScrollBarUI());
      _jspPrinter.getHorizontalScrollBar().setUI(new XenvScrollBarUI());

      _jspServices.getVerticalScrollBar().setUI(new XenvScrollBarUI());
      _jspServices.getHorizontalScrollBar().setUI(new XenvScrollBarUI());

      _jspProcesses.getVerticalScrollBar().setUI(new XenvScrollBarUI());
      _jspProcesses.getHorizontalScrollBar().setUI(new XenvScrollBarUI());

      // construct panels for tab contents
      _listPanelSrvs.add(_jspServices, BorderLayout.CENTER);
      _listPanelPrinters.add(_jspPrinter, BorderLayout.CENTER);
      _listPanelProcs.add(_jspProcesses, BorderLayout.CENTER);

      // The list text areas use the same selection colors as the rest of the application.
      _jtaPrinters.setSelectionColor(Colors.TAB_SELECTED2);
      _jtaPrinters.setSelectedTextColor(Colors.WHITE);
      _jtaServices.setSelectionColor(Colors.TAB_SELECTED2);
      _jtaServices.setSelectedTextColor(Colors.WHITE);
      _jtaProcesses.setSelectionColor(Colors.TAB_SELECTED2);
      _jtaProcesses.setSelectedTextColor(Colors.WHITE);
      _mljIPInfo.setSelectedTextColor(Colors.WHITE);
      _mljIPInfo.setSelectionColor(Colors.TAB_SELECTED2);

      // Tab order is overview (0), services (1), processes (2) and printers (3); the Alt+arrow
      // actions below rely on this four-tab layout.
      _tabs.addTab(TranslationHelper.tr("_tabListServices"), this._listPanelSrvs);
      _tabs.addTab(TranslationHelper.tr("_tabListProcesses"), this._listPanelProcs);
      _tabs.addTab(TranslationHelper.tr("_tabListPrinters"), this._listPanelPrinters);

      // Alt+Left / Alt+Right cycle through the tabs
      KeyStroke leftKey = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK);
      KeyStroke rightKey = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK);

      // WHEN_IN_FOCUSED_WINDOW makes the shortcuts work wherever focus is in the window, not only
      // on the tab strip.
      _tabs.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(leftKey, "LEFT");
      _tabs.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(rightKey, "RIGHT");

      _tabs.getActionMap().put("LEFT", new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            int currentIndex = _tabs.getSelectedIndex();
            // Wraps from the first tab to the last, index 3.
            int index = currentIndex == 0 ? 3 : currentIndex - 1;
            _tabs.setSelectedIndex(index);
         }
      });

      _tabs.getActionMap().put("RIGHT", new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            int currentIndex = _tabs.getSelectedIndex();
            // Wraps from the last tab, index 3, back to the first.
            int index = currentIndex == 3 ? 0 : currentIndex + 1;
            _tabs.setSelectedIndex(index);
         }
      });

      body().add(_tabs, "1,4,F,F");

      // Queued so that the carets move after Swing has handled the setup.
      scrollTabContentToTop();
   }

   /**
    * Moves each text area's caret to the start so its scroll pane shows the top of the text.
    * Running through invokeLater puts it behind any setText already queued on the event thread.
    */
   private void scrollTabContentToTop()
   {
      SwingUtilities.invokeLater(() ->
      {
         _mljIPInfo.setCaretPosition(0);
         _jtaServices.setCaretPosition(0);
         _jtaProcesses.setCaretPosition(0);
         _jtaPrinters.setCaretPosition(0);
      });
   }

   /**
    * Refreshes the list probes, then queues the text and label updates on the event thread and
    * hides the please-wait indicator when they finish.
    */
   private void updateDisplay()
   {
      LOG.debug("System Info updateDisplay()");

      // Only the list probes are refreshed; buildProbeText then waits for their results inside the
      // queued runnable.
      _probeListOsServices.refresh();
      _probeListOsProcesses.refresh();
      _probeListOsPrinters.refresh();

      // Every Swing update happens in this runnable; hidePleaseWait comes last so the indicator
      // stays up until all fields are written.
      SwingUtilities.invokeLater(() ->
      {
         _jtaServices.setText(buildProbeText(_probeListOsServices));
         _jtaProcesses.setText(buildProbeText(_probeListOsProcesses));
         _jtaPrinters.setText(buildProbeText(_probeListOsPrinters));

         updateSplitFieldValues();

         XenvFrame.hidePleaseWait();
      });

      // Queued after the update runnable, so the carets reset only once the new text is in place.
      scrollTabContentToTop();

      LOG.debug("System Info updateDisplay()");
   }

   /**
    * Runs on the event thread inside updateDisplay's runnable, and each probe read there can hold
    * that thread for up to 30 seconds. For each value it either fills the value label or blanks
    * the caption.
    */
   private void updateSplitFieldValues()
   {
      LOG.debug("updateSplitFieldValues()");

      String manufacturer = getProbeValue(_probePcManufacter);

      // Only the caption is cleared; the PC heading waits for the model check below.
      if (isNa(manufacturer))
      {
         _pcMfg.setText("");
      }
      else
      {
         _mjlPCMfgData.setText(manufacturer);
      }

      String pcModel = getProbeValue(_probePcModel);

      // The PC heading is blanked only when both the manufacturer and the model are missing.
      if (isNa(pcModel))
      {
         if (isNa(manufacturer))
         {
            _pc.setText("");
         }

         _pcModel.setText("");
      }
      else
      {
         _mjlPCMfgModel.setText(pcModel);
      }

      String osName = getProbeValue(_probeOsName);

      if (isNa(osName))
      {
         _os.setText("");
         _osName.setText("");
      }
      else
      {
         _mjlOSName.setText(osName);
      }

      String osVersion = getProbeValue(_probeOsVersion);

      if (isNa(osVersion))
      {
         _osVersion.setText("");
      }
      else
      {
         _mjlOSVersion.setText(osVersion);
      }

      String osServicePack = getProbeValue(_probeOSServicePack);

      if (isNa(osServicePack))
      {
         _osSP.setText("");
      }
      else
      {
         _mjlOSSP.setText(osServicePack);
      }

      // The time zone comes from the JVM default zone rather than from a probe, so it is always
      // shown.
      TimeZone tz = TimeZone.getDefault();
      _mljTimeZone.setText(tz.getDisplayName(TranslationHelper.getLocale()));

      // Integer division truncates towards zero: +5:30 is 19,800,000 ms, which shows as 5, and
      // -3:30 shows as -3. The offset includes daylight saving if it applies now.
      String osTimezone = String.valueOf(tz.getOffset(System.currentTimeMillis()) / MS_PER_HOUR);
      // Yes and no reuse the translated agree and disagree titles.
      _mljOSTZData.setText(osTimezone + " / " + (tz.observesDaylightTime() ? TranslationHelper.tr("_confirmAgreeTitle")
            : TranslationHelper.tr("_confirmDisagreeTitle")));

      String videoName = getProbeValue(_probeVideoName);

      if (isNa(videoName))
      {
         _displayModel.setText("");
      }
      else
      {
         _mljDisplayModelData.setText(videoName);
      }

      String videoMode = getProbeValue(_probeVideoMode);

      if (isNa(videoMode))
      {
         _display.setText("");
         _displayMode.setText("");
      }
      else
      {
         _mljDisplayModeData.setText(videoMode);
      }

      // Network interface details come from SystemInfoHelper, not from a probe, on every OS.
      String ipInfo = SystemInfoHelper.getIPInfo();

      if (isNa(ipInfo))
      {
         _network.setText("");
         _networkInterface.setText("");
      }
      else
      {
         _mljIPInfo.setText(ipInfo);
      }

      // determine OS type
      String ipAddress;
      // On Windows the IP address comes from SystemInfoHelper; on Linux it comes from the
      // IPADDRESS probe.
      if (getOSType().equals(OSType.WINDOWS))
      {
         ipAddress = SystemInfoHelper.getIPAddress();
      }
      else
      {
         ipAddress = getProbeValue(_probeIpAddress);
      }

      if (isNa(ipAddress))
      {
         _networkIPAddress.setText("");
      }
      else
      {
         _mljIPAddress.setText(ipAddress);
      }

      // The JVM's processor count, converted to a string.
      String availableProcessors = String.valueOf(Runtime.getRuntime().availableProcessors());

      if (isNa(availableProcessors))
      {
         _processor.setText("");
         _processorAvailable.setText("");
      }
      else
      {
         _mljAvailableProcessors.setText(availableProcessors);
      }

      String processorList = getProbeValue(_probeListProcessors);

      if (isNa(processorList))
      {
         _processorCPUList.setText("");
      }
      else
      {
         _mljSystemSunCPU.setText(processorList);
      }

      // Queued again so the IP info area also scrolls to the top after its new text is set.
      scrollTabContentToTop();

      LOG.debug("System Info initStatsSplitPane() exit");
   }

   /**
    * Tab UI whose mouse handler switches tabs on a completed click instead of on the press.
    */
   private class MyTabbedPaneUI extends BasicTabbedPaneUI
   {
      @Override
      protected MouseListener createMouseListener()
      {
         return new MyMouseHandler();
      }

      /**
       * The press handling is moved from mousePressed to mouseClicked.
       */
      private class MyMouseHandler extends BasicTabbedPaneUI.MouseHandler
      {
         @Override
         public void mouseClicked(MouseEvent argE)
         {
            // A click fires only after the press and release land in the same spot, so dragging
            // off a tab leaves the selection as it was.
            super.mousePressed(argE);
         }

         /**
          * Left empty so that a press alone never changes the tab.
          */
         @Override
         public void mousePressed(MouseEvent argE)
         {
            /* disable */
         }
      }
   }

   /**
    * Split pane that holds back a proportional divider location set before the first paint and applies it when the
    * pane is painted for the first time.
    */
   private static class SplitPaneDivider extends JSplitPane
   {
      private static final long serialVersionUID = 1L;

      /**
       * _hasProportionalLocation records whether a location arrived before the first paint;
       * _proportionalLocation holds that value until then.
       */
      private boolean _hasProportionalLocation = false;
      private double _proportionalLocation = DIVIDER_LOCATION;
      private boolean _isPainted = false;

      private SplitPaneDivider(int orientation, Component component1, Component component2)
      {
         super(orientation, component1, component2);
      }

      /**
       * On the first paint the size is known, so the stored fraction can become a pixel position;
       * later paints skip this step.
       */
      @Override
      public void paint(Graphics g)
      {
         if (!_isPainted)
         {
            if (_hasProportionalLocation)
            {
               super.setDividerLocation(_proportionalLocation);
            }
            _isPainted = true;
         }

         super.paint(g);
      }

      /**
       * Before the first paint the fraction is only stored, because JSplitPane cannot place a
       * proportional divider without a size; once painted, calls go straight to JSplitPane.
       */
      @Override
      public void setDividerLocation(double argProportionalLocation)
      {
         if (!_isPainted)
         {
            _hasProportionalLocation = true;
            _proportionalLocation = argProportionalLocation;
         }
         else
         {
            super.setDividerLocation(argProportionalLocation);
         }
      }
   }
}
