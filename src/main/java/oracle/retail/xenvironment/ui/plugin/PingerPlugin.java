/*
 * Lets the user ping a host. The form holds a host field and a millisecond timeout field, and a
 * run shows the resolved name and address, a status line and the output of an external ping probe.
 * actionPerformed, reached directly or from handlePluginAction, clears the display on the calling
 * thread and starts a SwingWorker whose background thread runs swingInvokeLaterImpl. That method
 * validates both fields, resolves the host, tests reachability into _reachable, runs the probe
 * script from ProbeFactory and collects its output lines. Every label and list change it makes
 * goes through UIHelper.invoke, directly or via setTextLater.
 */
package oracle.retail.xenvironment.ui.plugin;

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

import javax.inject.Inject;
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
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.probe.ProbeFactory;
import oracle.retail.xenvironment.ui.probe.ProbeType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XenvPluginApp
public class PingerPlugin
    extends AbstractPlugin
    implements ActionListener {
    private static final Logger LOG = LogManager.getLogger(PingerPlugin.class);

    private final JLabel _requestLabel = new JLabel(TranslationHelper.tr("_pingerRequest"));
    private final JLabel _hostnameLabel = new JLabel(TranslationHelper.tr("_pingerHostName"));
    private final JLabel _hostaddressLabel = new JLabel(TranslationHelper.tr("_pingerHostAddress"));
    private final JLabel _timeoutLabel = new JLabel(TranslationHelper.tr("_pingerTimeout"));
    private final JPanel _panelView = new JPanel();
    private final JLabel _hostName = new JLabel("");
    private final JLabel _hostAddress = new JLabel("");
    private final JLabel _status = new JLabel(TranslationHelper.tr("_pingerStatusStop"));
    private final JTextField _requestAddress = new JTextField("localhost");
    private final JTextField _timeout = new JTextField("3000");
    /**
     * Written by the background run from isReachable and read at its end for the final status; it
     * keeps the last run's value between runs.
     */
    private boolean _reachable = false;
    private final JLabel _errorLabel = new JLabel("");
    /**
     * Typed as Object because results are loaded with setListData from an Object array.
     */
    private final JList<Object> _resultList = new JList<>();
    private final JScrollPane _scroll = new JScrollPane(_resultList);

    @Inject
    private ProbeFactory _probeFactory;

    @Override
    public void actionPerformed(ActionEvent argEvent) {
        // Only the clearing of the display happens on the caller's thread; the lookup and probe
        // are handed to the worker below.
        _status.setText(TranslationHelper.tr("_pingerStatusValidating"));
        LOG.debug(TranslationHelper.tr("_pingerStatusValidating"));

        // Clear out all labels currently being displayed.
        _hostName.setText("");
        _hostAddress.setText("");
        _errorLabel.setText("");
        _errorLabel.addPropertyChangeListener("text", _errorMessageListener);

        // Clear Results JList
        _resultList.setModel(new DefaultListModel<>());
        _resultList.setSelectionBackground(Colors.TAB_SELECTED2);
        _resultList.setSelectionForeground(Colors.WHITE);

        // this has to be here to allow the message to display
        // if not it appears the message is only posted after
        // the operation.
        _errorLabel.setText(TranslationHelper.tr("_tracertPleaseWait"));

        // use Swing Worker to not block the EDT
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            // Runs on a worker thread, so the DNS lookup, reachability test and probe do not hold
            // up the caller.
            @Override
            protected Void doInBackground() {
                swingInvokeLaterImpl("");
                return null;
            }
        };
        // execute returns at once, so the focus request below happens before any results arrive.
        worker.execute();

        // default the focus to the JList
        _resultList.requestFocusInWindow();
    }

    @Override
    public XenvImage getAppIconPath() {
        return XenvImage.forId("Menu.AppsPing");
    }

    @Override
    public String getPluginId() {
        return "pingerPlugin";
    }

    @Override
    public String getPluginMenuContext() {
        return "MAIN_PLUGIN_CONTEXT_PINGER";
    }

    @Override
    public void handlePluginAction(XenvMenuKeyEvent menukey) {
        // The menu key becomes the event source and its run argument becomes the action command.
        // The exit key (program MAIN_CONTEXT) starts no run.
        if (!"MAIN_CONTEXT".equalsIgnoreCase(menukey.getProgramToRun())) {
            actionPerformed(new ActionEvent(menukey, 1, menukey.getRunArgument()));
        }
    }

    @Override
    public void reset() {
        // Restores the same defaults the fields are created with, localhost and 3000 ms.
        _requestAddress.setText("localhost");
        _timeout.setText("3000");
        _hostName.setText("");
        _hostAddress.setText("");

        // A fresh empty model discards the previous results.
        _resultList.setModel(new DefaultListModel<>());
        _resultList.removeAll();
    }

    @Override
    protected String getDisplayTip() {
        return TranslationHelper.tr("_pingerDisplayTip");
    }

    @Override
    protected String getDisplayTranslationKey() {
        return "_pingerDisplayName";
    }

    @Override
    protected JLabel getErrorLabel() {
        return _errorLabel;
    }

    @Override
    protected Component getPluginView() {
        _resultList.setFont(getFont());
        _errorLabel.setForeground(Color.red);
        _requestLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
        _hostnameLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
        _hostaddressLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
        _timeoutLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
        _status.setBorder(BorderFactory.createLineBorder(Color.gray));
        _hostName.setBorder(BorderFactory.createLineBorder(Color.gray));
        _hostAddress.setBorder(BorderFactory.createLineBorder(Color.gray));
        _requestAddress.setBorder(BorderFactory.createLineBorder(Color.gray));
        _timeout.setBorder(BorderFactory.createLineBorder(Color.gray));

        // Set the layout of 7 columns and 14 rows; -1 fills the remaining space.
        double[][] tableDims =
            { { .01, 200, 0, 200, 0.01, 150, -1.0 }, //
              { 0.01, 30, 0, 30, 0, 30, 0, 30, 0, 30, 0, 30, 5, -1.0 } };
        // In TableLayout, sizes from 0 up to 1 are fractions of the free space and larger ones are
        // pixels. So .01 is a 1% margin, 200, 150 and 30 are pixel sizes, and the 0 entries are
        // zero-size gaps between the used columns and rows.
        _panelView.setLayout(new TableLayout(tableDims));

        // Add the fields. Format is 1st is the Column, 2nd is the Row.
        _panelView.add(_requestLabel, "1,1");
        _panelView.add(_requestAddress, "3,1");
        _panelView.add(_timeoutLabel, "1,3");
        _panelView.add(_timeout, "3,3");
        _panelView.add(_hostnameLabel, "1,5");
        _panelView.add(_hostName, "3,5");
        _panelView.add(_hostaddressLabel, "1,7");
        _panelView.add(_hostAddress, "3,7");
        _panelView.add(_status, "1,9");
        // The error label spans column 1 to column 3 in row 11, so its message can run wider than
        // one 200-pixel column.
        _panelView.add(_errorLabel, "1,11, 3,11");

        _scroll.getVerticalScrollBar().setUI(new XenvScrollBarUI());
        _scroll.getHorizontalScrollBar().setUI(new XenvScrollBarUI());
        // The results list takes columns 5 and 6 across rows 1 to 13, so it fills the right side
        // down to the last, filling row.
        _panelView.add(_scroll, "5,1,6,13");

        return _panelView;
    }

    /**
     * Synchronized on the plugin, so a second run started while one is still going waits in its
     * worker until the first finishes.
     */
    private synchronized void swingInvokeLaterImpl(String arg) {
        // this has to be here to allow the message to display
        // if not it appears the message is only posted after
        // the operation.
        UIHelper.invoke(() -> {
            _errorLabel.setText(TranslationHelper.tr("_tracertPleaseWait"));
            makeLabelAccessible(_errorLabel);
        });
        // Stays null unless resolution succeeds; each path that reaches the probe has assigned it.
        InetAddress address = null;

        // Fewer than four characters is rejected, so ab fails while localhost passes; a failed
        // check returns before anything is resolved or run.
        if (_requestAddress.getText().length() < 4) {
            setTextLater(_errorLabel, TranslationHelper.tr("_tracertHostIPOrNameInvalid"));
            setTextLater(_status, TranslationHelper.tr("_pingerStatusValidError"));
            return;
        }

        // The timeout needs at least 4 characters and must then parse as a whole number. "999" is
        // rejected and "1000" passes.
        if (_timeout.getText().length() < 4) {
            setTextLater(_errorLabel, TranslationHelper.tr("_tracertTimeOutLessThanFourDigit"));
            setTextLater(_status, TranslationHelper.tr("_pingerStatusValidError"));
            return;
        }

        try {
            // The parsed value is only a check here and is parsed again for isReachable; a value
            // outside the int range, such as 99999999999, also lands in the handler below.
            Integer.parseInt(_timeout.getText());
        } catch (NumberFormatException e) {
            setTextLater(_errorLabel, TranslationHelper.tr("_tracertTimeOutNotNumeric"));
            setTextLater(_status, TranslationHelper.tr("_pingerStatusValidError"));
            return;
        }

        // Both fields passed, so the status switches to running before the slow lookup.
        setTextLater(_status, TranslationHelper.tr("_pingerStatusRun"));

        try {
            // getByName accepts a host name or a literal address and throws UnknownHostException
            // when the lookup fails.
            address = InetAddress.getByName(_requestAddress.getText());
            setTextLater(_hostName, address.getHostName());
            setTextLater(_hostAddress, address.getHostAddress());

            // isReachable waits up to the timeout in milliseconds; its answer only sets
            // _reachable, and the probe below runs either way.
            if (address.isReachable(Integer.parseInt(_timeout.getText()))) {
                _reachable = true;

                LOG.info("Ping (Pinger Plugin) Successful for " + _requestAddress.getText());
            } else {
                _reachable = false;

                LOG.info("Ping (Pinger Plugin) Un-Successful for " + _requestAddress.getText());
            }
        } catch (UnknownHostException e) {
            // should only reach this error if the host
            // DNS lookup fails
            setTextLater(_errorLabel, TranslationHelper.tr("_pingerStatusLookupUnable") + " " + _requestAddress.getText());
            // Returning here skips the probe; the status is set back to stopped.
            setTextLater(_status, TranslationHelper.tr("_tracertStatusStop"));
            return;
        } catch (IOException e) {
            // should only reach this error should a host
            // be found but it just can not be reached
            setTextLater(_errorLabel, TranslationHelper.tr("_pingerStatusReachUnable") + " " + _requestAddress.getText());
            setTextLater(_status, TranslationHelper.tr("_tracertStatusStop"));
            return;
        }

        // now do actual ping
        boolean wait = true;
        String line;
        List<String> al = new ArrayList<>();
        Process p = null;

        try {
            String probe = _probeFactory.getProbeScript(ProbeType.PING);
            // The command is the probe script path, a space and the resolved host name;
            // Runtime.exec splits this string on whitespace into the program and its arguments.
            p = Runtime.getRuntime().exec(probe + " " + address.getHostName());
            // Only standard output is read, decoded with the platform default charset; draining it
            // to the end before waitFor keeps the child from stalling on a full pipe.
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));

            while((line = input.readLine()) != null) {
                // Blank lines are dropped. A line starting with Ping and a space gets an empty row
                // inserted before it, and a line starting with Pinging gets one after it; for
                // example, Ping statistics for x is preceded by an empty row.
                if (!"".equals(line)) {
                    if (line.startsWith("Ping ")) {
                        LOG.info("");
                        al.add("");
                    }

                    LOG.info(line);
                    al.add(line);

                    if (line.startsWith("Pinging")) {
                        LOG.info("");
                        al.add("");
                    }
                }
            }

            input.close();

            if (wait) {
                p.waitFor();
            }

            // On a nonzero exit the collected lines plus an error completion line are shown only
            // if some output was collected; with no output the list stays empty.
            if (p.exitValue() != 0) {
                LOG.error("Error while attempting to ping host: " + address.getHostName());

                if (al.size() > 0) {
                    al.add("");
                    al.add("");
                    al.add(TranslationHelper.tr("_pingCompletedWithError") + " - " + getCurrentTimeString() + "\n");
                    final Object[] data = al.toArray();
                    UIHelper.invoke(() -> _resultList.setListData(data));
                }
            } else {
                // append the completion time after the ping results
                al.add("");
                al.add("");
                al.add(TranslationHelper.tr("_pingCompleted") + " - " + getCurrentTimeString() + "\n");
                // The list is copied into an array on this thread, so the UI lambda never touches
                // the ArrayList.
                final Object[] data = al.toArray();
                UIHelper.invoke(() -> _resultList.setListData(data));
            }

            UIHelper.invoke(() -> _resultList.requestFocusInWindow());
        } catch (Exception err) {
            LOG.error("Error launching external program.", err);
        } finally {
            // Destroys the process in every case where it was started; after a normal waitFor it
            // has already exited.
            if (p != null) {
                p.destroy();
            }

            setTextLater(_errorLabel, "");
        }

        // The final status is the stop text followed by the translated true or false in
        // parentheses, taken from isReachable rather than the probe's exit code, so an unreachable
        // host whose probe still prints output shows the false text.
        setTextLater(_status, TranslationHelper.tr("_tracertStatusStop") + "(" +
                        (_reachable
                         ? TranslationHelper.tr("_pingerStatusTrue")
                         : TranslationHelper.tr("_pingerStatusFalse")) +
                        ")");
        LOG.debug("Status: Stopped (" + _reachable + ")");
        setTextLater(_errorLabel, "");
    }

    /**
     * Defers the text change to UIHelper.invoke, the route taken by all label updates from the
     * background run.
     */
    private void setTextLater(final JLabel label, final String text) {
        UIHelper.invoke(() -> label.setText(text));
    }
}
