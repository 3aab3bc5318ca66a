/*
 * Lets the user enter a host and a timeout, then runs the platform trace route command against
 * that host and lists its output. actionPerformed resets the view and starts a SwingWorker whose
 * background thread runs swingInvokeLaterImpl. That method validates the fields, resolves and
 * pings the host, runs the command, and sends each UI change through UIHelper.invoke. _running
 * blocks a second run until the worker's done clears it. getPluginView builds the form on the left
 * and the result list on the right.
 */
package oracle.retail.xenvironment.ui.plugin;

import com.sun.jna.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TraceRoutePlugin extends AbstractPlugin implements ActionListener
{
   private static final Logger LOG = LogManager.getLogger(TraceRoutePlugin.class);

   private final JLabel        _requestLabel  = new JLabel(TranslationHelper.tr("_tracertRequest"));
   private final JLabel        _timeoutLabel  = new JLabel(TranslationHelper.tr("_tracertTimeout"));
   private final JPanel        _panelView     = new JPanel();
   private final JLabel        _hostName      = new JLabel("");
   private final JLabel        _hostAddress   = new JLabel("");
   private final JLabel        _hostName2     = new JLabel("Resolved Name");
   private final JLabel        _hostAddress2  = new JLabel("Resolved Address");
   private final JLabel        _status        = new JLabel(TranslationHelper.tr("_tracertStatusStop"));
   private final JTextField    _requestAddress = new JTextField("localhost");
   private final JTextField    _timeout       = new JTextField("3000");
   /**
    * Result of the isReachable check, written on the worker thread and shown in the final status.
    * The trace runs whether it is true or false.
    */
   private boolean             _reachable     = false;
   private final JLabel        _errorLabel    = new JLabel("");
   private final JList<Object> _resultList    = new JList<>();
   private final JScrollPane   _scroll        = new JScrollPane(_resultList);
   /**
    * True from the start of actionPerformed until the worker's done method runs.
    */
   private boolean             _running       = false;

   @Override
   public void actionPerformed(final ActionEvent argEvent)
   {
      // A trigger that arrives while a run is in progress is ignored.
      if (_running)
      {
         return;
      }
      _running = true;
      _status.setText(TranslationHelper.tr("_tracertStatusValidating"));
      LOG.debug(TranslationHelper.tr("_tracertStatusValidating"));
      _hostName.setText("");
      _hostAddress.setText("");
      _errorLabel.setText("");
      _resultList.setModel(new DefaultListModel<>());
      _resultList.setSelectionBackground(Colors.TAB_SELECTED2);
      _resultList.setSelectionForeground(Colors.WHITE);
      _resultList.removeAll();
      // Registered before the text changes below, so the please-wait text reaches the listener.
      _errorLabel.addPropertyChangeListener("text", _errorMessageListener);
      _errorLabel.setText(TranslationHelper.tr("_tracertPleaseWait"));

      // Do this in a workthread to avoid freezing the Swing EDT.
      SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
      {
         @Override
         protected Void doInBackground() throws Exception
         {
            // The string argument is not read by the method.
            swingInvokeLaterImpl("");
            return null;
         }

         @Override
         protected void done()
         {
            // SwingWorker calls done on the event thread after doInBackground returns or throws,
            // so the guard is cleared on every path.
            _running = false;
         }
      };

      worker.execute();

      // Runs right after the worker starts, while the trace may still be running.
      _resultList.requestFocusInWindow();
   }

   @Override
   public String getPluginId()
   {
      return "traceRoutePlugin";
   }

   @Override
   public String getPluginMenuContext()
   {
      return "MAIN_PLUGIN_CONTEXT_TRACERT";
   }

   @Override
   public void handlePluginAction(XenvMenuKeyEvent menukey)
   {
      // The event's id and command are not read by actionPerformed; every menu action but the
      // exit key (program MAIN_CONTEXT) starts a run.
      if (!"MAIN_CONTEXT".equalsIgnoreCase(menukey.getProgramToRun()))
      {
         this.actionPerformed(new ActionEvent(menukey, 1, menukey.getRunArgument()));
      }
   }

   /**
    * Clears the same fields as actionPerformed but leaves _status and _running unchanged.
    */
   @Override
   public void reset()
   {
      _hostName.setText("");
      _hostAddress.setText("");
      _errorLabel.setText("");
      _resultList.setModel(new DefaultListModel<>());
      _resultList.setSelectionBackground(Colors.TAB_SELECTED2);
      _resultList.setSelectionForeground(Colors.WHITE);
      _resultList.removeAll();
   }

   @Override
   protected String getDisplayTip()
   {
      return TranslationHelper.tr("_tracertDisplayTip");
   }

   @Override
   protected String getDisplayTranslationKey()
   {
      return "_tracertDisplayName";
   }

   @Override
   protected JLabel getErrorLabel()
   {
      return _errorLabel;
   }

   @Override
   protected Component getPluginView()
   {
      _resultList.setFont(this.getFont());

      _errorLabel.setForeground(Color.red);

      // Set Borders:
      _requestLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
      _timeoutLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
      _status.setBorder(BorderFactory.createLineBorder(Color.gray));
      _hostName.setBorder(BorderFactory.createLineBorder(Color.gray));
      _hostAddress.setBorder(BorderFactory.createLineBorder(Color.gray));
      _requestAddress.setBorder(BorderFactory.createLineBorder(Color.gray));
      _timeout.setBorder(BorderFactory.createLineBorder(Color.gray));
      _hostName2.setBorder(BorderFactory.createLineBorder(Color.gray));
      _hostAddress2.setBorder(BorderFactory.createLineBorder(Color.gray));

      // Set Layout:
      double[][] tableDims =
      {
         // Columns: by overall column index (-1 fills the remaining space)
         {
            .01, 200, 0, 200, .01, 150, -1.0
         },

         // Rows: by overall row index
         {
            .01, 30, 0, 30, 0, 30, 0, 30, 0, 30, 0, 30, 5, -1.0
         }
      };

      // Add controls to view:
      _panelView.setLayout(new TableLayout(tableDims));
      _panelView.add(_requestLabel, "1,1");
      _panelView.add(_requestAddress, "3,1");
      _panelView.add(_timeoutLabel, "1,3");
      _panelView.add(_timeout, "3,3");
      _panelView.add(_hostName, "3,5");
      _panelView.add(_hostAddress, "3,7");
      _panelView.add(_hostName2, "1,5");
      _panelView.add(_hostAddress2, "1,7");
      _panelView.add(_status, "1,9");
      // The error text spans the label and field columns of row 11.
      _panelView.add(_errorLabel, "1,11, 3,11");

      // Add results scroller.
      _scroll.getVerticalScrollBar().setUI(new XenvScrollBarUI());
      _scroll.getHorizontalScrollBar().setUI(new XenvScrollBarUI());
      // The results span the last two columns from the first row down through the fill row 13.
      _panelView.add(_scroll, "5,1,6,13");
      return _panelView;
   }

   /**
    * Platform-dependent trace route command.
    */
   private String getProbeScript()
   {
      // Platform is JNA's operating system check, which picks the command name for Windows or for
      // other systems.
      if (Platform.isWindows())
      {
         return "tracert";
      }
      return "traceroute";
   }

   private void swingInvokeLaterImpl(String arg)
   {
      UIHelper.invoke(() ->
      {
         _errorLabel.setText(TranslationHelper.tr("_tracertPleaseWait"));
         makeLabelAccessible(_errorLabel);
      });

      // Validate input:
      if (_requestAddress.getText().length() < 4)
      {
         UIHelper.invoke(() ->
         {
            _errorLabel.setText(TranslationHelper.tr("_tracertHostIPOrNameInvalid"));
            _status.setText(TranslationHelper.tr("_tracertStatusValidError"));
         });
         return;
      }

      // The timeout must have at least four characters, so "999" is rejected even though it is
      // numeric, while the default "3000" passes.
      if (_timeout.getText().length() < 4)
      {
         UIHelper.invoke(() ->
         {
            _errorLabel.setText(TranslationHelper.tr("_tracertTimeOutLessThanFourDigit"));
            _status.setText(TranslationHelper.tr("_tracertStatusValidError"));
         });
         return;
      }

      try
      {
         // Only checks that the text parses as an int; the value itself is read again below.
         Integer.parseInt(_timeout.getText());
      } 
      catch (NumberFormatException e)
      {
         UIHelper.invoke(() ->
         {
            _errorLabel.setText(TranslationHelper.tr("_tracertTimeOutNotNumeric"));
            _status.setText(TranslationHelper.tr("_tracertStatusValidError"));
         });
         return;
      }

      // Every validation check has passed at this point, so the status changes to running.
      UIHelper.invoke(() -> _status.setText(TranslationHelper.tr("_tracertStatusRun")));
      InetAddress address = null;

      try
      {
         // A name is resolved to an address. getHostName may then do a reverse lookup when the
         // text was a literal IP address.
         address = InetAddress.getByName(_requestAddress.getText());
         final String hostName = address.getHostName();
         final String hostAddress = address.getHostAddress();
         UIHelper.invoke(() ->
         {
            _hostName.setText(hostName);
            _hostAddress.setText(hostAddress);
         });

         // The timeout text is read as milliseconds. For example, "3000" lets the ping wait up to
         // three seconds.
         if (address.isReachable(Integer.parseInt(_timeout.getText())))
         {
            _reachable = true;
            LOG.info("Tracert (Tracert Plugin) Successful for " + _requestAddress.getText());
         }
         else
         {
            _reachable = false;
            LOG.info("Tracert (Tracert Plugin) Un-Successful for " + _requestAddress.getText());
         }
      }
      catch (UnknownHostException e)
      {
         // The status label is set back to stopped before returning.
         UIHelper.invoke(() ->
         {
            _status.setText(TranslationHelper.tr("_tracertStatusStop"));
            _errorLabel.setText(TranslationHelper.tr("_tracertStatusLookupUnable") + " "
                                + _requestAddress.getText());
         });
         // Lookup and ping failures show their message with the entered text, reset the status to
         // stopped, and skip the trace.
         return;
      }
      catch (IOException e)
      {
         UIHelper.invoke(() ->
         {
            _status.setText(TranslationHelper.tr("_tracertStatusStop"));
            _errorLabel.setText(TranslationHelper.tr("_tracertStatusReachUnable") + " "
                                + _requestAddress.getText());
         });
         return;
      }

      // Always true, so waitFor always runs before exitValue, which would throw if the process
      // were still running.
      boolean              wait = true;
      List<String>         al   = new ArrayList<String>();
      Process              p    = null;

      try
      {
         String probe = getProbeScript();
         // The start line always goes into the list first, so the list is never empty by the time
         // the exit code is checked.
         al.add(TranslationHelper.tr("_tracertStarted") + " - " + getCurrentTimeString() + "\n");
         LOG.info("Trace Route Started - " + getCurrentTimeString());

         // The resolved host name is appended to the command, and exec splits the string on
         // whitespace into program and argument.
         p = Runtime.getRuntime().exec(probe + " " + address.getHostName());
         BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));
         String         line;

         while ((line = input.readLine()) != null)
         {
            // Blank output lines are neither logged nor listed.
            if (!"".equals(line))
            {
               LOG.info(line);
               al.add(line);
            }
         }

         input.close();

         if (wait)
         {
            p.waitFor();
         }

         // On a nonzero exit the collected lines are still shown, ending with an error completion
         // line instead of the normal one.
         if (p.exitValue() != 0)
         {
            LOG.error("Error while attempting to tracert host: " + address.getHostName());

            if (al.size() > 0)
            {
               al.add("");
               al.add("");
               al.add(TranslationHelper.tr("_tracertPingCompletedWithError") + " - "
                      + getCurrentTimeString() + "\n");
               LOG.error("Trace Route Completed - With an ERROR - " + getCurrentTimeString() + "\n");
               // The list is copied to an array so the lambda run later on the event thread gets a
               // fixed snapshot.
               final Object[] rows = al.toArray();
               UIHelper.invoke(() -> _resultList.setListData(rows));
            }
         }
         else
         {
            al.add("");
            al.add("");
            al.add(TranslationHelper.tr("_tracertPingCompleted") + getCurrentTimeString() + "\n");
            LOG.info("Trace Route Completed - " + getCurrentTimeString() + "\n");
            final Object[] rows = al.toArray();
            UIHelper.invoke(() -> _resultList.setListData(rows));
         }

         UIHelper.invoke(() -> _resultList.requestFocusInWindow());
      } 
      catch (Exception err)
      { 
         // On any failure the result list keeps its cleared model and the error is shown instead.
         LOG.error("Error launching external program.", err);
         UIHelper.invoke(() ->
         {
            _status.setText(TranslationHelper.tr("_tracertStatusStop"));
            _errorLabel.setText(TranslationHelper.tr("_tracertPingCompletedWithError") + " - "
                                + getCurrentTimeString());
         });
         // Returning here skips the final status update below, but the finally block still
         // destroys the process.
         return;
      } 
      finally
      {
         if (p != null)
         {
            p.destroy();
         }
      }

      // Copied into a final local for the lambda; the status then reads the stopped text followed
      // by the translated true or false in parentheses.
      final boolean reachable = _reachable;
      UIHelper.invoke(() ->
      {
         _status.setText(TranslationHelper.tr("_tracertStatusStop") + " ("
                         + (reachable
                           ? TranslationHelper.tr("_tracertStatusTrue")
                           : TranslationHelper.tr("_tracertStatusFalse"))
                         + ")");
         _errorLabel.setText("");
      });
      LOG.debug("Status: Stopped (" + _reachable + ")");
   }
}
