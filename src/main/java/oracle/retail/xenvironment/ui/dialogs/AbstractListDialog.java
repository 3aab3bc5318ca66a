/*
 * Base for a dialog whose body is a JList supplied by a subclass. A row is chosen through the
 * list's selection, a digit key, or the dialog's acknowledge and cancel keys. The constructor
 * looks up the two menu keys, binding acknowledge to the subclass's actionPerformedOk and cancel
 * to dismiss. initializeView lays out the title, message, list and menu bar, then wires the list
 * listeners. A selection listener keeps _selectedMenuOption current, and handleKey or
 * handleAcknowledgeKey() hands that index to handleAcknowledgeKey(int). Listeners attach to
 * whatever getJlist returns during initializeView, so later calls must return that same list for
 * selection tracking to work.
 */
package oracle.retail.xenvironment.ui.dialogs;

import dtv.util.NumberUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

/**
 * This class is analogous to the Oracle Retail Xenvironment dialogs, but is
 * geared toward providing the contract for clients use in providing a JList.
 */
public abstract class AbstractListDialog<T>
        extends XenvDialog<T> {

    private static final long serialVersionUID = 1L;

    /**
     * This is the index the subclass receives on acknowledge. Only valueChanged updates it; it
     * starts at 0 and stays unchanged when the selection is cleared.
     */
    private int _selectedMenuOption = 0;

    /**
     * Lets the user pick a row by typing its 1-based number. A key press only calls restartTimer,
     * while a released digit both selects and acknowledges.
     */
    private KeyListener _myKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent event) {
            restartTimer();
        }

        @Override
        public void keyReleased(KeyEvent event) {
            // Non-digit keys are ignored; the key char is tested as a one-character string.
            if (!NumberUtils.isInteger(String.valueOf(event.getKeyChar()))) {
                return;
            }
            // With 5 items, releasing '3' selects index 2. '0' gives -1 and '7' gives 6; both fall
            // outside 0..4, so they do nothing.
            int requestedIndex = Integer.parseInt(String.valueOf(event.getKeyChar())) - 1;

            /*
             * If the keyEvent key is within the index of the elements of the list, then select that index.
             * Otherwise, do nothing.
             */
            if (requestedIndex < 0 || requestedIndex > getJlist().getModel().getSize() - 1) {
                return;
            }

            // Selecting fires valueChanged synchronously, so _selectedMenuOption already holds the
            // new index when handleKey reads it. Reversing these two calls would acknowledge the
            // previously selected row.
            getJlist().setSelectedIndex(requestedIndex);
            handleKey(XenvMenuKeyEvent.make(_acknowledgeKey));
        }
    };

    private final MenuKey.Factory _menuKeyFactory;
    private final MenuKey _acknowledgeKey;
    private final MenuKey _cancelKey;

    protected AbstractListDialog(String argText, XenvConfig argXenvConfig, DialogCfgMgr argDialogCfgMgr,
            FontConfigHelper argFontConfigHelper, MenuKey.Factory argMenuKeyFactory, XenvEventQueue argXqueue) {
        super(argText, argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        _menuKeyFactory = argMenuKeyFactory;
        // The keys are looked up by name, and handleKey compares action commands against these
        // same two names.
        _acknowledgeKey = _menuKeyFactory.valueOf("DIALOG_ACKNOWLEDGE");
        _cancelKey = _menuKeyFactory.valueOf("DIALOG_CANCEL");
        setTitle(TranslationHelper.tr("_SelectionDialogTitle"));
        getContentPane().setBackground(Colors.WHITE);
        // When the window opens, onOpened moves focus into the list and selects row 0, which also
        // sets _selectedMenuOption through valueChanged.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                onOpened();
            }
        });
        setSize(getDialogSize());
        // The bound acknowledge key goes to the subclass's actionPerformedOk, not to handleKey.
        // Only the digit-key path hides the dialog here before calling handleAcknowledgeKey(int).
        registerKeyAction(_acknowledgeKey, this::actionPerformedOk);
        registerKeyAction(_cancelKey, e -> dismiss());
    }

    // Override for custom handling.
    @Override
    protected void dismiss() {
        // Hides the smoke screen and the dialog, then marks the response as CANCEL.
        // getDialogResponse must therefore return a non-null response whenever dismiss can run.
        XenvFrame.smokeScreen(false, this);
        setVisible(false);
        getDialogResponse().setMenuKeyActionType("CANCEL");
    }

    @Override
    protected Color getMajorMessageForegroundColor() {
        return Colors.WHITE;
    }

    /**
     * Lets subclasses, for example from actionPerformedOk, forward the currently tracked list
     * index.
     */
    protected final void handleAcknowledgeKey() {
        handleAcknowledgeKey(_selectedMenuOption);
    }

    protected abstract DialogResponse getDialogResponse();

    protected abstract void actionPerformedOk(ActionEvent event);

    protected abstract void handleAcknowledgeKey(int selectedIndex);

    protected abstract JList<?> getJlist();

    @Override
    protected final void initializeView() {

        Container contentPane = getContentPane();
        // There are four equal fill columns and eleven rows. A value of -1.0 fills, while 10 and
        // 15 are fixed pixel heights, so the nine fill rows split the remaining height equally.
        // Constraints read column1,row1,column2,row2: title in row 0, message in row 1, list body
        // over rows 2 to 8, and menu bar in rows 9 and 10.
        contentPane.setLayout(new TableLayout(new double[][] {
                { -1.0, -1.0, -1.0,
                        -1.0 },
                { -1.0, -1.0, -1.0,
                        10.0, -1.0, -1.0, -1.0, -1.0,
                        15.0, -1.0, -1.0 } }));

        JPanel backDrop = new JPanel();
        backDrop.setBorder(BorderFactory.createLineBorder(Colors.BLACK));

        // Main Components
        contentPane.add(makeTitlePanel(), "0,0,3,0");
        contentPane.add(makeMajorMessagePanel(), "0,1,3,1");
        contentPane.add(makeBodyPanel(), "0,2,3,8");
        contentPane.add(makeMenuBar(_cancelKey, _acknowledgeKey), "0,9,3,10");
        // Swing paints earlier-added children on top. The body background added here therefore
        // lies under the title and message, and the bordered backDrop, added last, lies under
        // everything.
        contentPane.add(makeBodyBackground(DIALOG_WIDTH_NORMAL), "0,0,3,1,f,f");
        contentPane.add(backDrop, "0,0,3,10");

        // Both listeners are added on every initializeView call, so calling it twice on the same
        // list registers them twice.
        ListSelectionModel lsm = getJlist().getSelectionModel();
        lsm.addListSelectionListener(this::valueChanged);
        getJlist().addKeyListener(_myKeyListener);

    }

    @Override
    protected final JPanel makeBodyPanel() {
        // Eight fill columns, then rows of 5, 35 and 10 pixels and one fill row. The scroller
        // spans all columns from row 1 down, leaving the 5-pixel row as top padding inside the
        // 15/20 empty border.
        EnvPanel bodyPanel = new EnvPanel(new TableLayout(new double[][] {
                { -1.0, -1.0, -1.0,
                        -1.0, -1.0, -1.0, -1.0,
                        -1.0 },
                { 5, 35, 10, -1.0 } }));
        bodyPanel.setOpaque(false);
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        bodyPanel.add(makeScroller(getJlist()), "0,1, 7,3");
        return bodyPanel;
    }

    /**
     * Only the two dialog command names are acted on; any other command is ignored. The
     * acknowledge branch hides the smoke screen and the dialog before the callback, so the
     * callback runs with the dialog already closed.
     */
    private void handleKey(XenvMenuKeyEvent argkey) {
        if ("DIALOG_ACKNOWLEDGE".equals(argkey.getActionCommand())) {
            // Clear the dialog
            XenvFrame.smokeScreen(false, this);
            setVisible(false);
            // Pass the selected menu option to the callback method
            handleAcknowledgeKey(_selectedMenuOption);
        } else if ("DIALOG_CANCEL".equals(argkey.getActionCommand())) {
            dismiss();
        }

    }

    /**
     * The label spans columns 0 to 3 and rows 0 to 1 of a 4-by-4 fill grid, so it fills the upper
     * half of the panel inside a 5/10-pixel empty border.
     */
    private final JPanel makeTitlePanel() {
        JLabel titleLabel = new JLabel(TranslationHelper.tr("_AbstractDialogTitle"));
        titleLabel.setFocusable(false);
        titleLabel.setForeground(Color.LIGHT_GRAY);
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        titleLabel.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_DIALOG));
        JPanel titlePanel = new JPanel(new TableLayout(new double[][] {
                {-1.0, -1.0, -1.0, -1.0},
                {-1.0, -1.0, -1.0, -1.0}, }));
        titlePanel.setOpaque(false);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        titlePanel.add(titleLabel, "0,0, 3,1");
        return titlePanel;
    }

    /**
     * Selecting row 0 on open makes the first item the default for an immediate acknowledge.
     */
    private void onOpened() {
        getJlist().requestFocusInWindow();
        getJlist().setSelectedIndex(0);
    }

    /**
     * Any selection change calls restartTimer first. With several rows selected, the loop keeps
     * the highest selected index; rows 1 and 3 give 3. An empty selection leaves the last value in
     * place.
     */
    private final void valueChanged(ListSelectionEvent lse) {
        restartTimer();
        ListSelectionModel lsm = (ListSelectionModel) lse.getSource();
        if (!lsm.isSelectionEmpty()) {
            int minIndex = lsm.getMinSelectionIndex();
            int maxIndex = lsm.getMaxSelectionIndex();
            for (int i = minIndex; i <= maxIndex; i++) {
                if (lsm.isSelectedIndex(i)) {
                    _selectedMenuOption = i;
                }
            }
        }
    }

}
