/*
 * Shows the upper-cased names of the marker files reported by the injected MarkerHelper in a
 * scrolling list panel. getPluginView must run first, because it creates the JList that reset and
 * handlePluginAction use. That list and _lm share the single _listModel. A GET_MARKER_FILES menu
 * action clears the view, shows a wait message, pauses, reloads the names and selects the first
 * row, while MAIN_CONTEXT just empties the list. An empty listing is shown as one translated
 * placeholder row.
 */
package oracle.retail.xenvironment.ui.plugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.util.MarkerHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XenvPluginApp
public class MarkerListPlugin
    extends AbstractPlugin {
    private static final Logger LOG = LogManager.getLogger(MarkerListPlugin.class);

    @Inject
    private MarkerHelper _markerHelper;

    private final JPanel _panelView = new JPanel();
    private final JLabel _errorLabel = new JLabel("");
    private final JLabel _status = new JLabel(TranslationHelper.tr("_statusTitle"));
    private JScrollPane _listScroller = null;
    private JList<String> _list = null;
    private final DefaultListModel<String> _listModel = new DefaultListModel<>();
    /**
     * Set in getListView to the list's model, which is _listModel itself; it stays null until the
     * view has been built.
     */
    private DefaultListModel<String> _lm = null;

    @Override
    public XenvImage getAppIconPath() {
        return XenvImage.forId("Menu.AppsMarkerList");
    }

    @Override
    public boolean getAppSecurityRequired() {
        return false;
    }

    @Override
    public String getPluginId() {
        return "markerListPlugin";
    }

    @Override
    public String getPluginMenuContext() {
        return "MAIN_PLUGIN_CONTEXT_MARKERFILE";
    }

    @Override
    public void handlePluginAction(XenvMenuKeyEvent menukey) {
        // A program other than these two is ignored.
        if ("GET_MARKER_FILES".equals(menukey.getProgramToRun())) {
            updateMarkerFileList();
        } else if ("MAIN_CONTEXT".equals(menukey.getProgramToRun())) {
            // removeAll drops child components of the JList; the rows themselves are cleared
            // through _lm below.
            _list.removeAll();

            try {
                // An exception raised while emptying the model is swallowed, so a failure here
                // does not leave this method.
                if (!_lm.isEmpty()) {
                    _lm.removeAllElements();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void reset() {
        // Precondition: getPluginView has run, otherwise _list is null and this throws.
        _errorLabel.setText("");
        _list.removeAll();

        // The cast holds because the list is constructed around a DefaultListModel in getListView.
        DefaultListModel<?> dlm = (DefaultListModel) _list.getModel();
        dlm.removeAllElements();
    }

    @Override
    protected String getDisplayTip() {
        return TranslationHelper.tr("_plug.markerfiles.tip");
    }

    @Override
    protected String getDisplayTranslationKey() {
        return "_plug.markerfiles.title";
    }

    @Override
    protected Component getPluginView() {
        _panelView.setLayout(new BorderLayout());
        _panelView.add(getListView(), BorderLayout.CENTER);

        return _panelView;
    }

    private List<String> getFileListing() {
        // For example, a file named abc.mkr is listed as ABC.MKR; the order is whatever
        // listMarkerFiles returns.
        return _markerHelper.listMarkerFiles().stream().map(f -> f.getName().toUpperCase()).collect(Collectors.toList());
    }

    private JComponent getListView() {
        _list = new JList<>(_listModel);

        // SINGLE_INTERVAL_SELECTION lets the user select one contiguous run of rows, such as rows
        // 2 to 4, but not scattered rows.
        _list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _list.setSelectionBackground(Colors.TAB_SELECTED2);
        _list.setSelectionForeground(Colors.WHITE);
        _list.setFont(getFont(FontNameTypes.XENV_MEDIUM));
        _lm = (DefaultListModel<String>) _list.getModel();

        // add the JLIST to a scrollpane and add a scrollbar
        // to the list, also set varables for scroll pane
        // vertical = always display
        _listScroller = new JScrollPane(_list);
        _listScroller.getVerticalScrollBar().setUI(new XenvScrollBarUI());
        _listScroller.getHorizontalScrollBar().setUI(new XenvScrollBarUI());
        _listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        _listScroller.setAlignmentX(Component.LEFT_ALIGNMENT);

        // default the keyboard focus to the
        // JLIST and set the first item/index
        _list.requestFocusInWindow();
        // On a fresh, empty model index 0 does not exist, so JList leaves the selection unchanged
        // until rows are loaded.
        _list.setSelectedIndex(0);

        return _listScroller;
    }

    private void setMarkerListContents(List<String> markerList) {
        // clear list; if there are no marker files
        // add the no-files tag, else
        // load in new list
        _lm.removeAllElements();
        // After this the model always holds at least one row, so the setSelectedIndex(0) in
        // updateMarkerFileList has a row to select.
        if (markerList.isEmpty()) {
            _lm.addElement(TranslationHelper.tr("_pluginKeyNoMarkerFiles"));
        } else {
            for (String marker : markerList) {
                _lm.addElement(marker);
            }
        }
    }

    private void updateMarkerFileList() {
        // reset empties the error label and the model before the new listing is loaded.
        reset();
        _status.setText(TranslationHelper.tr("_blank"));
        LOG.debug(TranslationHelper.tr("_blank"));
        _errorLabel.setText(TranslationHelper.tr("_blank"));
        // The blank translation set just above is immediately replaced by this literal wait text,
        // which is what stays shown.
        _errorLabel.setText("Please Wait...");

        // this has to be here to allow the message to display
        // if not it appears the message is only posted after
        // the operation.
        try {
            // The pause blocks the thread that called handlePluginAction for one second; an
            // interrupt ends it early and is otherwise ignored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        // Replaces the empty model left by reset with the current listing or the placeholder row.
        setMarkerListContents(getFileListing());

        // default the keyboard focus to the
        // JLIST and set the first item/index
        _list.requestFocusInWindow();
        _list.setSelectedIndex(0);
    }
}
