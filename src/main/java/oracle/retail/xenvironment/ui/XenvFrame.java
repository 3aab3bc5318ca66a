/*
 * Runs the application's one main window: a dialog owned by a hidden JFrame, built only through
 * the injected Builder, which needs setSplashScreen before build. The constructor stores itself in
 * INSTANCE and then lays out the root body, menu, status bar and footer, moving the splash screen
 * through its steps as it goes. The static helpers act on INSTANCE and throw NullPointerException
 * if they are called before a frame exists. The please-wait pane and the smoke-screen pane share
 * the glass pane. Each call installs its own pane before toggling it, so the last one installed is
 * the one shown. PLEASE_WAIT_TIMER holds the pending auto-hide timer.
 */
package oracle.retail.xenvironment.ui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

import javax.inject.Inject;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.Timer;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.body.MainBodyPanel;
import oracle.retail.xenvironment.ui.body.RootBodyPanel;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.XenvSplashScreen;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dialogs.DialogHideTimer;
import oracle.retail.xenvironment.ui.dialogs.XenvDialog;
import oracle.retail.xenvironment.ui.footer.FooterNotifyPanel;
import oracle.retail.xenvironment.ui.footer.FrameFooterPanel;
import oracle.retail.xenvironment.ui.glasspane.DtvTranslucentMessagePane;
import oracle.retail.xenvironment.ui.glasspane.DtvTranslucentSmokeScreenPane;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuPanel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

public final class XenvFrame extends JDialog {

    private static final org.apache.logging.log4j.Logger LOG = LogManager.getLogger(XenvFrame.class);

    private static final long serialVersionUID = 1L;

    /**
     * Floor for the please-wait timer: showPleaseWait(500) still shows the pane for 1500 ms, while
     * showPleaseWait(3000) keeps 3000 ms.
     */
    private static final int MIN_WAIT_MS = 1500;

    /**
     * Listeners queued here are attached to the frame near the end of the constructor and the list
     * is then cleared, so each one is attached to one frame at most.
     */
    private static final Collection<WindowFocusListener> FOCUS_LISTENERS = new LinkedList<>();

    private static XenvFrame INSTANCE;
    /**
     * Auto-hide timer of the current please-wait display; the timer resets it to null when it
     * fires, unless a newer timer has replaced it.
     */
    private static Timer PLEASE_WAIT_TIMER;

    public static void forceToFront() {

        INSTANCE.forceToFrontImpl();
    }

    public static Dialog getDialogParent() {

        return INSTANCE;
    }

    /**
     * Stopping the timer before hiding keeps a pending timer from firing later. The field keeps
     * the stopped timer, which the next showPleaseWait stops again with no effect.
     */
    public static void hidePleaseWait() {

        Timer t = PLEASE_WAIT_TIMER;
        if (t != null) {
            t.stop();
        }
        setPleaseWait(false);
    }

    public static void setCursorNormal() {

        INSTANCE.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public static void setCursorWait() {

        INSTANCE.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * A duration of zero leaves everything unchanged. Any other value, negative ones included,
     * shows the pane for at least MIN_WAIT_MS. The previous timer is stopped first so it cannot
     * hide the pane that this call just showed.
     */
    public static void showPleaseWait(int argDuration) {

        if (argDuration == 0) {
            return;
        }

        Timer previous = PLEASE_WAIT_TIMER;
        if (previous != null) {
            previous.stop();
        }
        setPleaseWait(true);

        Timer t = new Timer(argDuration < MIN_WAIT_MS ? MIN_WAIT_MS : argDuration, null);
        // A Swing Timer repeats by default, so the listener stops it after its first firing. It
        // clears the field only if no later call has replaced this timer.
        t.addActionListener(argE -> {
            setPleaseWait(false);
            t.stop();
            if (PLEASE_WAIT_TIMER == t) {
                PLEASE_WAIT_TIMER = null;
            }
        });
        t.start();
        PLEASE_WAIT_TIMER = t;
    }

    public static void smokeScreen(boolean smokeScreen, XenvDialog<?> argDialog) {

        INSTANCE.smokeScreenImpl(smokeScreen, argDialog);
    }

    static void setXenvMenuBar(JMenuBar argMenu) {

        INSTANCE.setJMenuBar(argMenu);
    }

    /**
     * Sets the please-wait pane as the glass pane on every call, because smokeScreenImpl may have
     * swapped in the smoke-screen pane; a smoke screen visible at that moment stops being the
     * glass pane.
     */
    private static void setPleaseWait(boolean wait) {

        INSTANCE.setGlassPane(INSTANCE.pleaseWaitPane_);
        INSTANCE.pleaseWaitPane_.setVisible(wait);
    }

    private final DtvTranslucentSmokeScreenPane smokeScreenPane_ = new DtvTranslucentSmokeScreenPane();
    private final DtvTranslucentMessagePane pleaseWaitPane_;
    /**
     * Seconds before a security dialog is hidden; smokeScreenImpl multiplies it by 1000 and treats
     * 0 as 900.
     */
    private final int _securityDialogAutoHideTimerDelay;
    private final boolean _isKeyboardTraversalEnabled;

    private XenvFrame(Builder argBuilder, XenvSplashScreen argSplash, JFrame parentFrame,
            MainBodyPanel argMainBodyPanel) {

        super(parentFrame);
        _securityDialogAutoHideTimerDelay = argBuilder._xenvConfig.getSecurityDialogAutohideTimerDelay();
        _isKeyboardTraversalEnabled = argBuilder._xenvConfig.isKeyboardTraversalEnabled();
        // INSTANCE is assigned before any child panel is built, so the static helpers already
        // reach this frame while the constructor is still running.
        INSTANCE = this;
        pleaseWaitPane_ = new DtvTranslucentMessagePane(argBuilder._fontConfigHelper);

        LOG.info("Initializing GUI Frame...");

        argSplash.setDisplayStep(XenvSplashScreen.StartStep.INIT_FRAME);
        this.setTitle(XenvMain.APP_TITLE);

        LOG.info("Setting App-Icon");
        this.setIconImage(XenvImage.APP_ICON.toImage());

        // Decoration can only be changed while the window is not yet displayable, so this happens
        // before the window is shown.
        this.setUndecorated(!(argBuilder._xenvConfig.isFrameDecorated()));

        this.setResizable(true);

        setFocusable(true);
        // With keyboard traversal on, focus follows the display manager's policy, and the frame
        // asks for focus when the display manager signals a context change (see
        // requestFocus(String)); otherwise the frame asks for focus directly near the end of the
        // constructor.
        if (_isKeyboardTraversalEnabled) {
            setFocusTraversalPolicyProvider(true);
            setFocusTraversalPolicy(new XenvFocusTraversalPolicy(argBuilder._displayManager));
            argBuilder._displayManager.enrollContextRegistrant(this::requestFocus);
        }

        LOG.info("Initializing MenuBar");
        argSplash.setDisplayStep(XenvSplashScreen.StartStep.INIT_MENU_BAR);
        argBuilder._menuBarManager.showHideMenuBar();

        argSplash.setDisplayStep(XenvSplashScreen.StartStep.SET_SIZE);

        this.setSize(argBuilder._uiHelper.getScreenSize());

        LOG.info("Frame Dimensions :: {}", argBuilder._uiHelper.getScreenSize());

        // set screen position
        LOG.info("Setting Screen Location");
        // Every style other than AUTO_RESOLUTION places the frame at the computed location and
        // lets the user drag it by pressing on the frame itself.
        if (argBuilder._xenvConfig.getFrameStyle() != ScreenLocationStyle.AUTO_RESOLUTION) {
            this.setBounds(new Rectangle(argBuilder._uiHelper.getScreenDesiredLocation(this),
                    argBuilder._uiHelper.getScreenSize()));
            // DragAdapter registers itself on the frame in its constructor, so no reference needs
            // to be kept.
            new DragAdapter();
        }

        // Set default close operation
        int frameCloseAction = 0;
        // An unparsable setting falls back to 0, which ignores the close button.
        try {
            frameCloseAction = argBuilder._xenvConfig.getFrameCloseAction();
        } catch (NumberFormatException e) {
            LOG.error("No configuration for Window/frame close action (Using default 0)", e);
        }
        // 0 ignores the close button, 1 hides the window, 3 shuts the program down, and any other
        // value, such as 2, disposes of the window.
        switch (frameCloseAction) {
            case 0:
                this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                break;
            case 1:
                this.setDefaultCloseOperation(HIDE_ON_CLOSE);
                break;
            case 3:
                // A dialog cannot take EXIT_ON_CLOSE, so closing ends the program through a listener.
                this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                this.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent argE) {
                        XenvMain.shutDown(0);
                    }
                });
                break;
            default:
                this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                break;
        }

        LOG.debug("Enroll AppService DisplayManager");
        argSplash.setDisplayStep(XenvSplashScreen.StartStep.FRAME_DISPLAY_MANAGER);

        // create render order
        int buttonHeight = this.getWidth() / 15;
        Container contentPane = this.getContentPane();
        // TableLayout reads a size between 0 and 1 as a share of the space, -1.0 as fill and a
        // size of 1 or more as pixels; the 1.0 in the row list is therefore 1 pixel. The button
        // row is width/15, so a 1920-pixel-wide frame gets a 128-pixel menu row, with 12-pixel
        // gaps above and below it.
        contentPane.setLayout(new TableLayout(
                new double[][] { { 0.01, 0.01, -1.0, 0.005, 0.01, 0.01, -1.0, 0.01, 0.01 },
                        { 0.01, 0.02, -1.0, 12, buttonHeight, 12, 0.05, 1.0, 0.051,
                                0.0 }
                })
        );

        // initialize root body panel

        LOG.debug("Create UI:RootBody");
        argSplash.setDisplayStep(XenvSplashScreen.StartStep.ROOT_BODY);
        // The constraint reads first column, first row, last column, last row, then fill both
        // ways: the root body spans all nine columns over rows 0 to 2.
        contentPane.add(argBuilder._rootBodyPanelBuilder.setSplashScreen(argSplash).build(), "0,0,8,2,F,F");

        // initialize root menu panel
        LOG.debug("Initialize MenuPanel");
        argSplash.setDisplayStep(XenvSplashScreen.StartStep.ROOT_MENU_PANEL);
        JPanel menu = argBuilder._menuPanel.getRootMenuPanel();
        // Wraps the menu in a 12-pixel margin on the left and right.
        EnvPanel menuPanel = new EnvPanel(new TableLayout(new double[][] { { 12, -1.0, 12 },
                { -1.0 } }));
        menuPanel.add(menu, "1,0");
        contentPane.add(menuPanel, "0,4,8,4,F,F");

        // initialize statusbar panel
        LOG.debug("Initialize StatusbarPanel");
        argSplash.setDisplayStep(XenvSplashScreen.StartStep.STATUS_BAR_PANEL);
        contentPane.add(argBuilder._footerNotifyPanel, "0,6,8,6,F,F");

        // initialize footer panel
        LOG.debug("Initialize FrameFooter");
        argSplash.setDisplayStep(XenvSplashScreen.StartStep.FOOTER);
        contentPane.add(argBuilder._frameFooterPanel, "0,8,8,8,F,F");

        setResizable(false);

        // route key events through the application's event queue
        LOG.debug("Initialize SystemEventQueue");
        argSplash.setDisplayStep(XenvSplashScreen.StartStep.EVENT_QUEUE);
        // A dispatcher added to the current KeyboardFocusManager sees key events before normal
        // dispatch for every window in the program, not only this one.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(argBuilder._xQueue);

        argSplash.setDisplayStep(XenvSplashScreen.StartStep.FRAME_INIT_COMPLETE);

        // Reports the frame as ready; XenvMain separately reports setEnvMainReady once startup has
        // passed the UI step.
        argBuilder._dataRegistrationManager.setEnvFrameReady();

        if (!_isKeyboardTraversalEnabled) {
            this.requestFocus();
        }
        for (WindowFocusListener l : FOCUS_LISTENERS) {
            addWindowFocusListener(l);
        }
        FOCUS_LISTENERS.clear();

        // register listener to update look when mode is changed
        argMainBodyPanel.registerModeListener(o -> contentPane.setBackground(o.appBackground));

        this.setLocale(TranslationHelper.getLocale());
    }

    /**
     * Makes the frame temporarily always-on-top and sends a real left click 100 pixels right of
     * and 5 pixels below its top-left corner, then puts the pointer back. Any failure from Robot
     * or the pointer lookup is logged at TRACE, and the earlier always-on-top state is restored in
     * every case.
     */
    private void forceToFrontImpl() {
        boolean wasAlwaysOnTop = isAlwaysOnTop();
        setAlwaysOnTop(true);
        toFront();
        if (!_isKeyboardTraversalEnabled) {
            requestFocus();
        }
        repaint();

        // click near the top of the window, then put the mouse back where it was
        try {
            Point oldMouseLocation = MouseInfo.getPointerInfo().getLocation();
            Robot robot = new Robot();
            robot.mouseMove(this.getX() + 100, this.getY() + 5);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseMove((int) oldMouseLocation.getX(), (int) oldMouseLocation.getY());
        } catch (Exception ex) {
            LOG.catching(Level.TRACE, ex);
        }
        setAlwaysOnTop(wasAlwaysOnTop);
    }

    /**
     * Called by the display manager with a context name; only an exact "MAIN_CONTEXT" moves focus
     * here, and null or any other value is ignored.
     */
    private void requestFocus(String requestedContext) {
        if ("MAIN_CONTEXT".equals(requestedContext)) {
            requestFocusInWindow();
        }
    }

    /**
     * Each call that shows the screen starts a new DialogHideTimer for argDialog. For example, a
     * configured delay of 60 gives 60000 ms, and an unset delay of 0 becomes 900 seconds, which is
     * 900000 ms.
     */
    private void smokeScreenImpl(boolean smokeScreen, XenvDialog<?> argDialog) {

        setGlassPane(smokeScreenPane_);
        smokeScreenPane_.setVisible(smokeScreen);
        if (smokeScreen) {
            int timerDelay = _securityDialogAutoHideTimerDelay;
            if (timerDelay == 0) {
                LOG.warn("Delay of the timer is not configured. Defaults to 15 minutes");
                timerDelay = 900;
            }
            new DialogHideTimer(timerDelay * 1000, argDialog).start();
        }
    }

    /**
     * Collaborators are field-injected, and the constructor is private, so a Builder comes from
     * the dependency container, as XenvMain does through the Spring context. build throws
     * NullPointerException unless setSplashScreen was called first.
     */
    public static final class Builder {

        @Inject private XenvEventQueue _xQueue;
        @Inject private XenvConfig _xenvConfig;
        @Inject private UIHelper _uiHelper;
        @Inject private FooterNotifyPanel _footerNotifyPanel;
        @Inject private FrameFooterPanel _frameFooterPanel;
        @Inject private MainBodyPanel _mainBodyPanel;
        @Inject private MenuBarManager _menuBarManager;
        @Inject private DataRegistrationManager _dataRegistrationManager;
        @Inject private MenuPanel _menuPanel;

        @Inject private FontConfigHelper _fontConfigHelper;
        @Inject private RootBodyPanel.Builder _rootBodyPanelBuilder;
        private XenvSplashScreen _splash;

        @Inject private DisplayManager _displayManager;

        private Builder() {
            // no-op
        }

        /**
         * The hidden owner frame carries the application icon. XenvMain makes it visible on Linux
         * through frame.getParent().
         */
        protected XenvFrame build() {
            JFrame parentFrame = new JFrame();
            parentFrame.setVisible(false);
            parentFrame.setIconImage(XenvImage.APP_ICON.toImage());
            parentFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            return new XenvFrame(this, Objects.requireNonNull(_splash), parentFrame, _mainBodyPanel);
        }

        Builder setSplashScreen(XenvSplashScreen argSplashScreen) {
            _splash = argSplashScreen;
            return this;
        }

    }

    /**
     * The pressed point is kept in frame coordinates, and each drag moves the frame by the
     * pointer's offset from it. For example, with the frame at (200,100), a press at (50,10) and a
     * drag event at (80,25), the frame moves to (230,115).
     */
    private final class DragAdapter extends MouseAdapter {

        private Point _initialClick;

        public DragAdapter() {

            XenvFrame.this.addMouseListener(this);
            XenvFrame.this.addMouseMotionListener(this);
        }

        @Override
        public void mouseDragged(MouseEvent argE) {

            XenvFrame.this.setLocation(XenvFrame.this.getLocation().x + argE.getX() - _initialClick.x,
                    XenvFrame.this.getLocation().y + argE.getY() - _initialClick.y);
        }

        @Override
        public void mousePressed(MouseEvent argE) {

            _initialClick = argE.getPoint();
        }
    }
}
