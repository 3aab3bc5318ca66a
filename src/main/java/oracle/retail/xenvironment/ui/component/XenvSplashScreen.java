package oracle.retail.xenvironment.ui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import dtv.util.FileUtils;

import oracle.retail.xenvironment.ui.Colors;
import info.clearthought.layout.TableLayout;
import oracle.retail.xstore.BaseVersion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class extends JDialog to produce a splash screen with a
 * background image and progress bar.
 */
public class XenvSplashScreen extends JDialog
{
    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LogManager.getLogger(XenvSplashScreen.class);

    private static final String COPYRIGHT_YEAR = "2023";
    private static final String COPYRIGHT_TEXT = "Copyright (c) 2004, " + COPYRIGHT_YEAR
            + ", Example Retail Corp and/or its affiliates.";
    private static final Color LABEL_FORECOLOR = Colors.WHITE;

    private final JProgressBar _progressBar;

    /**
     * Standalone preview: shows the splash, steps the bar once a second for 20 steps with values 5
     * to 100, waits two more seconds and exits the JVM.
     */
    public static final void main(String[] argv) throws InterruptedException
    {
        XenvSplashScreen splash = new XenvSplashScreen();
        splash.showSplash();
        for (int i = 1; i <= 20; i++)
        {
            splash._progressBar.setString("Loading " + i + "...");
            splash._progressBar.setValue(5 * i);
            Thread.sleep(1000);
        }
        Thread.sleep(2000);
        System.exit(0);
    }

    /**
     * Sets up the styled progress bar
     * 
     * @return the progress bar
     */
    private static JProgressBar makeProgressBar()
    {
        // This UIManager key is global, so it sets the text colour over the unfilled part of every
        // progress bar built afterwards; it is set before the bar is created so its UI delegate
        // picks it up.
        UIManager.put("ProgressBar.selectionBackground", Colors.PROGRESS_BAR_TEXT);
        JProgressBar pb = new JProgressBar(JProgressBar.HORIZONTAL);
        pb.setBackground(Colors.PROGRESS_BAR_BG); // background of empty progress bar
        pb.setForeground(Colors.PROGRESS_BAR_FILL); // color of inside bar
        pb.setBorderPainted(false); // no border
        pb.setStringPainted(true); // display text
        return pb;
    }

    /**
     * Constructor
     */
    public XenvSplashScreen()
    {
        // A file relative to the working directory, else the classpath resource of that name.
        String imgFile = "res/graphics/splash.png";
        setUndecorated(true);
        setAlwaysOnTop(true);
        getContentPane().setLayout(new TableLayout(new double[][] {
                { 0, TableLayout.FILL, .001, .5, .001, TableLayout.FILL, 0 },
                { 0, .73, 35, .005, 35, .02, 35, TableLayout.FILL, 0 } }));
        /*
         * Wrap a new JLabel around the background image for use by the
         * Dialog
         */
        Image image = Toolkit.getDefaultToolkit().getImage(FileUtils.getURL(imgFile));
        JLabel bgLabel = new JLabel(new ImageIcon(image));

        /* Make a progressbar */
        _progressBar = makeProgressBar();

        /* Add items to the parent frame */
        getContentPane().add(makeVersionLabel(), "3,2");
        getContentPane().add(_progressBar, "3,4");
        getContentPane().add(makeCopyrightLabel(), "2, 6, 4, 6");
        getContentPane().add(bgLabel, "1,1,5,7");
        // pack must run before centering so the preferred sizes used below are final.
        pack();

        /* Center the dialog */
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centering uses the image label size, e.g. a 1920x1080 screen and an 800x600 image give
        // location (560, 240).
        Dimension labelSize = bgLabel.getPreferredSize();
        setLocation(screenSize.width / 2 - labelSize.width / 2,
                screenSize.height / 2 - labelSize.height / 2);
    }

    /**
     * Dispose of the dialog
     */
    public void hideSplash()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Set the display step for the progress bar
     * 
     * @param argStep the display value enum for the progress bar
     */
    public void setDisplayStep(StartStep argStep)
    {
        _progressBar.setString(argStep.getDisplayText());
        _progressBar.setValue(argStep.getDisplayValue());
        // The accessible name is the text and the value joined with no separator, e.g. "Frame:
        // Footer...897".
        _progressBar.getAccessibleContext().setAccessibleName(
                _progressBar.getString() + _progressBar.getValue());
        _progressBar.requestFocusInWindow();
    }

    /**
     * show the splash screen
     */
    public void showSplash()
    {
        // show the splash screen
        setVisible(true);
        // Until this runs, the bar keeps JProgressBar's default 0 to 100 range.
        _progressBar.setMaximum(StartStep.MAX);
        _progressBar.setMinimum(0);
    }

    /**
     * Creates the copyright message label
     * 
     * @return the label
     */
    private JTextPane makeCopyrightLabel()
    {
        String text = COPYRIGHT_TEXT;
        return makeFancy(text, 14, false);
    }

    /**
     * Reusable styled text for multiple labels created with this method
     * 
     * @param text typically starts with version or copyright at this time.
     * @param fontSize the font size of the text
     * @param bold whether the text is bold
     * @return the styled text pane
     */
    private JTextPane makeFancy(String text, int fontSize, boolean bold)
    {
        // Right alignment is a paragraph attribute for the whole pane; passing true replaces any
        // paragraph attributes it already had.
        SimpleAttributeSet set = new SimpleAttributeSet();
        StyleConstants.setAlignment(set, StyleConstants.ALIGN_RIGHT);
        JTextPane lbl = new JTextPane();
        lbl.setParagraphAttributes(set, true);
        lbl.setEditable(false);
        // Not opaque, so the background image shows through behind the text.
        lbl.setOpaque(false);
        setMessage(lbl, text, fontSize, bold);
        lbl.getAccessibleContext().setAccessibleName(text);
        return lbl;
    }

    /**
     * Creates the version label
     * 
     * @return the label
     */
    private JTextPane makeVersionLabel()
    {
        String text = "version " + BaseVersion.getBaseVersion();
        return makeFancy(text, 12, true);
    }

    /**
     * Set the styling for a given text
     * 
     * @param argContainer the container to set the formatted text into
     * @param argText the text string to format
     */
    private void setMessage(JTextPane argContainer, String argText, int fontSize, boolean bold)
    {
        try
        {
            StyledDocument doc = argContainer.getStyledDocument();
            // Each pane has its own document, so reusing this style name never collides across
            // labels.
            Style style = doc.addStyle("MajorMessageStyle", null);
            StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);

            StyleConstants.setFontFamily(style, "Oracle Sans");
            StyleConstants.setFontSize(style, fontSize);
            StyleConstants.setBold(style, bold);
            StyleConstants.setForeground(style, LABEL_FORECOLOR);
            doc.insertString(doc.getLength(), argText, style);
        }
        catch (BadLocationException e)
        {
            // On failure the pane stays empty and the error is only logged.
            LOG.error("An error occurred while setting the text and its style.", e);
        }
    }

    /**
     * an enum to set the text, value and max of the progress bar
     */
    public enum StartStep
    {
        /**
         * Each constant pairs a progress value with the bar text; the steps are listed in startup
         * order with non-decreasing values.
         */
        INIT(100, "Please wait, System Starting..."),
        IPC(450, "Please wait, starting IPC server..."),
        HIDE_MOUSE(500, "Please wait, hiding mouse..."),
        UI(800, "Please wait, Creating User Interface..."),
        ICON_FRAME(810, "Please wait, Creating Icon Frame..."),
        APP_FRAME(820, "Please wait, Creating Application Frame..."),
        INIT_FRAME(821, "Frame: Initializing..."),
        INIT_MENU_BAR(822, "Frame: Menubar..."),
        SET_SIZE(823, "Frame: Dimensions..."),
        FRAME_DISPLAY_MANAGER(825, "Frame: Display Manager..."),
        ROOT_BODY(830, "Frame: RootBody Create..."),
        ROOT_BODY_START(831, "RootBody: Start..."),
        MAIN_BODY_PANEL(832, "BodyPanels: MainBodyPanel..."),
        SYS_INFO_PANEL(840, "BodyPanels: SysInfoBodyPanel..."),
        PLUGINS_PANEL(860, "BodyPanels: PluginsBodyPanel..."),
        CENTER_PANEL(870, "BodyPanels: Center..."),
        BODY_DONE(880, "RootBody: Done"),
        ROOT_MENU_PANEL(896, "Frame: MenuPanel..."),
        STATUS_BAR_PANEL(896, "Frame: StatusbarPanel..."),
        FOOTER(897, "Frame: Footer..."),
        EVENT_QUEUE(898, "Frame: SystemEventQueue..."),
        FRAME_INIT_COMPLETE(899, "Frame: Initialized!"),
        SHOW_UI(900, "Displaying User Interface..."),
        IPC_INIT_MSG(1010, "Please wait, sending IPC init...");
        /**
         * Private but reachable from the enclosing class, which uses it as the bar maximum in
         * showSplash.
         */
        private static int MAX = IPC_INIT_MSG.getDisplayValue();
        private final int _v;
        private final String _t;

        private StartStep(int argValue, String argText)
        {
            _v = argValue;
            _t = argText;
        }

        private String getDisplayText()
        {
            return _t;
        }

        private int getDisplayValue()
        {
            return _v;
        }
    }

}
