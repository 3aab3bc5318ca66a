/*
 * Shows the output of an external network statistics probe in a scrollable text area for the local
 * host. getPluginView sets the target address to localhost, and a menu action other than the
 * MAIN_CONTEXT program runs doWork. doWork resolves that host again, checks that it answers within
 * 3000 ms, and only then calls process. process runs the probe script from the injected
 * ProbeFactory, filters its output and shows each line through println, which also logs it.
 * _remote must be non-null when doWork runs, which getPluginView arranges.
 */
package oracle.retail.xenvironment.ui.plugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.component.EnvTextArea;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.probe.ProbeFactory;
import oracle.retail.xenvironment.ui.probe.ProbeType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XenvPluginApp
public class PortScannerPlugin extends AbstractPlugin
{
   private static final Logger LOG = LogManager.getLogger(PortScannerPlugin.class);

   /**
    * Returns the port scanner panel, for viewing.
    */
   private static JPanel makePanelView(JTextArea idTextArea)
   {
      JPanel panelView = new JPanel(new BorderLayout());
      // TableLayout reads values between 0 and 1 as fractions of the space, larger values as
      // pixels and -1 as fill. Here that gives thin margins, two fill columns and three fixed
      // 25-pixel rows above a fill row.
      double[][] tableDims =
      {
         // Columns: by overall column index (-1 fills the remaining space)
         {.01, -1.0, .001, -1.0, .01},
         // Rows: by overall row index
         {.01, 25, .001, 25, .001, 25, .01, -1.0, .01}};
      panelView.setLayout(new TableLayout(tableDims));
      JScrollPane scrollPane = new JScrollPane(idTextArea);
      scrollPane.getVerticalScrollBar().setUI(new XenvScrollBarUI());
      scrollPane.getHorizontalScrollBar().setUI(new XenvScrollBarUI());
      // Spans columns 1 to 3 and rows 3 to 7, so the text runs from the second 25-pixel row down
      // through the fill row, and the first fixed row stays empty.
      panelView.add(scrollPane, "1,3, 3,7");
      return panelView;
   }

   private final JTextArea _textArea;
   private final JPanel    _panelView;

   /**
    * Target host, null until getPluginView resolves localhost; doWork replaces it with a fresh
    * lookup.
    */
   private InetAddress _remote = null;

   /**
    * Set by the injector after construction and read only in process.
    */
   @Inject private ProbeFactory _probeFactory;

   public PortScannerPlugin()
   {
      _textArea = new EnvTextArea();
      _textArea.setBorder(BorderFactory.createLineBorder(Color.gray));
      _panelView = makePanelView(_textArea);
   }

   @Override
   public XenvImage getAppIconPath()
   {
      return XenvImage.forId("Menu.AppsPortScanner");
   }

   @Override
   public String getPluginId()
   {
      return "portScannerPlugin";
   }

   @Override
   public String getPluginMenuContext()
   {
      return "MAIN_PLUGIN_CONTEXT_PORTMONITOR";
   }

   @Override
   public void handlePluginAction(final XenvMenuKeyEvent argMenukey)
   {
      // The exit key (program MAIN_CONTEXT) starts no run.
      if (!"MAIN_CONTEXT".equalsIgnoreCase(argMenukey.getProgramToRun()))
      {
         doWork();
      }
   }

   @Override
   public void start()
   {
      _textArea.setText("");
   }

   @Override
   protected String getDisplayTip()
   {
      return TranslationHelper.tr("_portDisplayTip");
   }

   @Override
   protected String getDisplayTranslationKey()
   {
      return "_portDisplayName";
   }

   @Override
   protected Component getPluginView()
   {
      _textArea.setFont(this.getFont());

      try
      {
         // Scan target is the local host.
         _remote = InetAddress.getByName("localhost");
      }
      catch (UnknownHostException e)
      {
         // A failed lookup is only logged, so _remote keeps its earlier value, which is null on
         // the first call.
         LOG.catching(e);
      }
      return _panelView;
   }

   private void doWork()
   {
      String scanhost = "";
      String hostname = "";

      try
      {
         hostname = _remote.getHostName();
         // Cleared so that _remote is non-null again only if the new lookup succeeds.
         _remote  = null;

         // An empty host name leaves scanhost as "", which fails the length check below and shows
         // the input error.
         if (hostname.length() > 0)
         {
            _remote  = InetAddress.getByName(hostname);
            scanhost = _remote.getHostName();
         }
      }
      catch (UnknownHostException ex)
      {
         LOG.catching(ex);
         _textArea.setForeground(Color.red);
         _textArea.setText(TranslationHelper.tr("_portDisplayInputError") + " " + hostname);
      }

      // Every failure branch below sets red again. After a lookup exception scanhost is still "",
      // so the else branch restores the red error text.
      _textArea.setForeground(Color.black);

      // Needs at least three characters, so "localhost" passes.
      if ((scanhost != null) && (scanhost.length() >= 3))
      {
         // Check if the server is reachable, if so start the port tests.
         // Otherwise report and error.
         if (isHostReachable(scanhost))
         {
            process();
         }
         else
         {
            _textArea.setForeground(Color.red);
            _textArea.setText(TranslationHelper.tr("_portDisplayHosenotreachable") + " " + scanhost);
         }

         // Moves the caret to the start so the output is shown from its first line.
         _textArea.setCaretPosition(0);
         _textArea.requestFocusInWindow();
      }
      else
      {
         _textArea.setForeground(Color.red);
         _textArea.setText(TranslationHelper.tr("_portDisplayInputError") + " " + hostname);
      }
   }

   private boolean isHostReachable(String argHost)
   {
      try
      {
         // This returns true if this host is "reachable".
         InetAddress address = InetAddress.getByName(argHost);
         // Waits up to 3000 ms, and any IOException counts as not reachable.
         return (address.isReachable(3000));
      }
      catch (IOException e)
      {
         return (false);
      }
   }

   /**
    * "CLEAR" empties the area instead of being printed. Any other line is appended after a newline
    * by rewriting the whole text, and only these lines are logged.
    */
   private void println(String line)
   {
      String fline = line;

      if ("CLEAR".equalsIgnoreCase(fline))
      {
         // Clear the text.
         _textArea.setText("");
      }
      else
      {
         // Append lines to the text area.
         _textArea.setText(_textArea.getText() + "\n" + fline);
         LOG.info(fline);
      }
   }

   private void process()
   {
      XenvFrame.setCursorWait();

      try
      {
         // The clear and the empty line leave the output starting with blank lines before the
         // start message.
         println("CLEAR");
         println("");
         println(TranslationHelper.tr("_pluginPortScannerStarted") + " - " + getCurrentTimeString());

         Process p = null;

         try
         {
            String probe = _probeFactory.getProbeScript(ProbeType.NETSTAT);
            LOG.info("Network statistics probe configuration: " + probe);
            println(TranslationHelper.tr("_pluginPortScannerNetworkStatisticsProbeConfig") + probe + "\n");

            // Start probe script.
            p = Runtime.getRuntime().exec(probe);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));
            String         line;

            // Read probe output.
            while ((line = input.readLine()) != null)
            {
               // Blank lines and the "Active Conn" heading are dropped. A line starting with "  ["
               // is followed by extra blank lines to separate entries.
               if (!line.isEmpty() && !line.startsWith("Active Conn"))
               {
                  println(line);

                  if (line.startsWith("  ["))
                  {
                     println("\n");
                  }
               }
            }

            // All output is read before waitFor, so the probe cannot stall on a full output pipe
            // while this thread waits. A nonzero exit is only logged.
            input.close();

            // Process done, check for error.
            if (p.waitFor() != 0)
            {
               LOG.error("Error while attempting to " + probe);
            }
         }
         catch (Exception ex)
         {
            // Any failure, including a failed exec, is logged, and the completion lines below are
            // still printed.
            LOG.catching(ex);
         }
         finally
         {
            if (p != null)
            {
               p.destroy();
            }
         }

         println("");
         println(TranslationHelper.tr("_pluginPortScannerCompleted") + " - " + getCurrentTimeString() + "\n");
      }
      finally
      {
         // The cursor is restored even if an exception leaves the method.
         XenvFrame.setCursorNormal();
      }
   }
}
