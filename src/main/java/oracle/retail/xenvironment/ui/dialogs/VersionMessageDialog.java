/*
 * Shows a modal dialog with a two-column table of version strings: the base version, then each
 * active plugin whose version differs from it, then a value read from version.properties. The
 * constructor builds the fixed frame once (header, body panel, acknowledge key) and binds the
 * acknowledge key to dismiss. Each time the dialog is shown, showMeImpl rebuilds the table inside
 * the body panel before the dialog becomes visible. Dismissing calls showMe(false), which hides
 * the dialog through the base class.
 */
package oracle.retail.xenvironment.ui.dialogs;

import dtv.util.FileUtils;

import java.awt.Color;
import java.awt.Container;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.plugin.IPlugin;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;
import oracle.retail.xstore.BaseVersion;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

public final class VersionMessageDialog
    extends XenvDialog<Void> {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(VersionMessageDialog.class);
    /**
     * Shared cache for the version.properties value. Null means it has not been looked up yet; an
     * empty string means it was looked up but had no value.
     */
    private static String TS_VERSION = null;

    /**
     * Lazy lookup: once the cache is non-null, the file is not read again. That includes the case
     * where reading failed and "" was stored.
     */
    private static String getTsVersion() {
        if(TS_VERSION == null) {
            Properties p = new Properties();
            try (Reader in = FileUtils.getFileReader("version.properties")){
                p.load(in);
            } catch(IOException ex) {
                // A read failure is logged at debug level only. The empty Properties then yields
                // null, so the cached value becomes "".
                LOG.catching(Level.DEBUG, ex);
            }
            String tsVersion = p.getProperty("environment.tsversion");
            TS_VERSION = tsVersion == null ? "" : tsVersion;
        }
        return TS_VERSION;
    }
    /**
     * TableLayout takes column sizes, then row sizes: -1 fills the remaining space, a fraction
     * below 1 is a share of the total, and larger values are pixels. The scroll pane goes in cell
     * 1,4: the middle column and the fill row between the 10% rows.
     */
    private final JPanel _bodyPanel = new JPanel(new TableLayout(new double[][] {
        //         0    1    2
        /*  0 */  {.02, -1, .02, },
                  // 0    1    2    3    4   5    6   7
        /*  0 */  {.02, 20, 40,  .1, -1, .1,  15, .02}
    }));

    /**
     * An 80-pixel centre column between two fill columns keeps the acknowledge key horizontally
     * centred.
     */
    private final JPanel _menuBar = new JPanel(new TableLayout(new double[][] {
        //          0    1   2
        /*  0 */  {  -1, 80, -1},
                   // 0   1   2
        /*  0 */  {  -1, -1, -1}
    }));

    private final MenuKey _acknowledgeKey;
    private final PluginServiceManager _pluginServiceManager;

    public VersionMessageDialog(XenvConfig argXenvConfig,
                                DialogCfgMgr argDialogCfgMgr,
                                FontConfigHelper argFontConfigHelper,
                                MenuKey.Factory argMenuKeyFactory,
                                PluginServiceManager argPluginServiceManager,
                                XenvEventQueue argXqueue) {
        super("_versionLabel", argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        _pluginServiceManager = argPluginServiceManager;
        // The key is looked up by name from the factory; the same MenuKey supplies both the button
        // and the keystroke.
        _acknowledgeKey = argMenuKeyFactory.valueOf("DIALOG_ACKNOWLEDGE");
        setSize(getDialogSize());
        setTitle(TranslationHelper.tr("_VersionDialogTitle"));

        // The view is built once here. showMeImpl is overridden to call reDisplay instead of
        // initializeView, so the frame is not added again on each show.
        initializeView();
        // Binds both the button click and the key's keystroke, at window level, to dismiss.
        registerKeyAction(_acknowledgeKey, e -> this.dismiss());
    }

    @Override
    public Void showMeImpl(boolean argShow) {
        if (argShow) {
            reDisplay();
        }
        XenvFrame.smokeScreen(argShow, this);
        setVisible(argShow);
        return null;
    }

    @Override
    protected void dismiss() {
        // Runs from a key or click handler while the outer showMe(true) is blocked in setVisible.
        // Hiding here unblocks that call.
        showMe(false);
    }

    @Override
    protected Supplier<String> getLogMessageForShow() {
        return () -> "Showing VERSION dialog";
    }

    @Override
    protected Color getMajorMessageForegroundColor() {
        return Colors.WHITE;
    }

    @Override
    protected final void initializeView() {
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new TableLayout(new double[][] {
			//		   0	1	 2	  3
			  /*0-header*/  {-1, -1, -1, -1},
			  // 0   1   2   3   4  5  6   7  8   9  10
			  {   -1, -1, -1, 10, -1, -1, -1, -1, 15, -1, -1 }
        }));
        JPanel dialogBG = new JPanel();
        dialogBG.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        JComponent title = makeMajorMessagePanel();
        contentPane.add(title, "0,1,3,3");

        _bodyPanel.setOpaque(false);
        contentPane.add(_bodyPanel, "0,1,3,8");

        _menuBar.setOpaque(false);
        _menuBar.add(_acknowledgeKey.getMenuKey(), "1,0, 1,1");
        contentPane.add(_menuBar, "0,9,3,10");

        // Uses the normal width even in touch mode; "f,f" stretches the strip to fill its cells.
        contentPane.add(makeBodyBackground(DIALOG_WIDTH_NORMAL), "0,0,3,1,f,f");
        contentPane.add(dialogBG, "0,0,3,10");
    }

    /**
     * A plugin whose version equals the base version is skipped. A null plugin version never
     * equals it, so that plugin is listed with a null version. An exception from one plugin is
     * logged and the loop moves on; the outer catch covers a failure of getActivePlugins itself.
     */
    private void addPluginVersions(final VersionList data) {
        try {
            for (IPlugin plugin : _pluginServiceManager.getActivePlugins()) {
                try {
                    String pluginVersion = plugin.getPluginVersion();
                    if (!BaseVersion.getBaseVersion().equals(pluginVersion)) {
                    	data.add(plugin.getDisplayName(), pluginVersion);
                    }
                } catch (Throwable ex) {
                    LOG.catching(ex);
                }
            }
        } catch (Throwable ex) {
            LOG.catching(ex);
        }
    }

    private void reDisplay() {
        // Clears the previous table so repeated shows do not stack scroll panes in cell 1,4.
        _bodyPanel.removeAll();
        VersionList data = new VersionList();
        data.add(TranslationHelper.tr("_guiVersionLabel"), BaseVersion.getBaseVersion());
    	
        addPluginVersions(data);
        
        data.add(TranslationHelper.tr("_tsVersionLabel"), getTsVersion());

        // Row order is fixed: base version first, then plugins in the order getActivePlugins
        // returns them, then the properties value. With two differing plugins the table has 4
        // rows.
        JTable table = new JTable(data.toArray(),
           new String[]{ TranslationHelper.tr("_guiVersionTitleCol1"), TranslationHelper.tr("_guiVersionTitleCol2")});
        table.setFillsViewportHeight(true);
        table.setSelectionBackground(Colors.TAB_SELECTED2);
        table.setSelectionForeground(Colors.WHITE);
        // A WHEN_FOCUSED binding on the table is consulted before the table's own ancestor
        // bindings and the root pane's window-level binding. The acknowledge keystroke therefore
        // still reaches dismiss while the table has focus.
        table.registerKeyboardAction(e -> this.dismiss(),
                                     _acknowledgeKey.getKeyStroke(), JComponent.WHEN_FOCUSED);
        table.requestFocusInWindow();

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getVerticalScrollBar().setUI(new XenvScrollBarUI());
        scrollPane.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        _bodyPanel.add(scrollPane, "1,4");
    }
    /**
     * Collects name/version pairs in insertion order. toArray turns them into the row array JTable
     * expects; for example, 3 entries give Object[3][2].
     */
    private static class VersionList {
    	private final List<Object[]> _storage = new ArrayList<>();

    	void add(String argName, String argVersion) {
    		_storage.add(new Object[]{argName,argVersion});
    	}
    	private Object[][] toArray() {
    		return _storage.toArray(new Object[_storage.size()][2]);
    	}
    }
}
