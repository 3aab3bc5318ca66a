/*
 * Shows action status notifications in a three-column footer strip, with an alert image on each
 * side of a centred text label and an idle image spanning all three columns. After init runs, the
 * panel is enrolled with the data registration manager for footer-status data. Each update goes
 * through the UI helper's invoke: it shows both alert images and sets the action name and
 * translated status, shortened to the label's width. One Swing timer, shared by all updates, later
 * clears the text and hides the alert images. Each update restarts that timer, so only the newest
 * message's period counts.
 */
package oracle.retail.xenvironment.ui.footer;

import static oracle.retail.xenvironment.ui.UIHelper.invoke;
import static oracle.retail.xenvironment.ui.i18n.TranslationHelper.tr;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.inject.Inject;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.component.CuttingTextLabel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import info.clearthought.layout.TableLayout;

/**
 * This panel handles display and updates of action status notifications in
 * the footer.
 */
public final class FooterNotifyPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Appended to shortened text; its rendered width is kept free before any characters are
     * counted.
     */
    private static final String DOTS = "...";

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    @Inject
    private FontConfigHelper _fontConfigHelper;

    /**
     * Created in init with the configured delay, but every update sets both delays to the status
     * timeout before starting it. Stopping it in clearFooterStatus makes it fire once per update.
     */
    private Timer _footerStatusTimer;
    private CuttingTextLabel _footerNotifyLabel;
    /**
     * Never hidden; the alert images and text label sit over it in the same columns.
     */
    private ImagePanel _notifyIdleLabel;

    private ImagePanel _notifyAlertLeftLabel;
    private ImagePanel _notifyAlertRightLabel;

    /**
     * Shortens text wider than the available width to the characters that fit, using an
     * average character width, and appends dots; text that fits is returned unchanged.
     */
    private static String cutText(String buf, int textRealWidth, Graphics graphics, Rectangle2D rec) {

        // Example: a text 250 wide with 50 characters gives 5 per character. It does not fit a
        // label 200 wide; with dots 15 wide, characters are kept while the total stays within 185,
        // so 37 characters are kept and then the dots are added.
        double width = graphics.getFontMetrics().stringWidth(buf);
        if (width <= textRealWidth) {
            return buf;
        }
        // An average width is used, so with a proportional font the cut is an estimate and the
        // result may be slightly wider or narrower than the label.
        double symbWidth = width / buf.length();

        double dotWidth = graphics.getFontMetrics().stringWidth(DOTS);
        double newWidth = 0;
        StringBuffer sBuf = new StringBuffer();

        int i = 0;
        while (newWidth + symbWidth <= textRealWidth - dotWidth) {
            newWidth += symbWidth;
            sBuf.append(buf.charAt(i++));
        }

        sBuf.append(DOTS);

        return sBuf.toString();
    }

    /**
     * Creates a <code>FooterNotifyPanel</code> object.
     */
    private FooterNotifyPanel() {
        // TableLayout treats fractions as shares of the width and -1 as fill, so the side columns
        // take 20% each and the text column takes the rest. The single row fills the height.
        super(new TableLayout(new double[][] { { 0.2, -1.0, 0.2 }, { -1.0 } }));
    }

    private void clearFooterStatus() {
        _notifyAlertLeftLabel.setVisible(false);
        _notifyAlertRightLabel.setVisible(false);
        _footerNotifyLabel.setTitle("");
        // This also stops the timer from firing again, even though it is left repeating.
        _footerStatusTimer.stop();
    }

    private void init() {
        _footerNotifyLabel = new CuttingTextLabel(Color.yellow, _fontConfigHelper.getFont(FontNameTypes.XENV_FOOTER_NOTIFY),
                SwingConstants.CENTER, SwingConstants.TOP, new Insets(5, 20, 2, 20));

        _notifyAlertLeftLabel = new ImagePanel(XenvImage.ALERT_THROBBER_LEFT.toImage());
        _notifyIdleLabel = new ImagePanel(XenvImage.ALERT_INACTIVE.toImage());
        _notifyAlertRightLabel = new ImagePanel(XenvImage.ALERT_THROBBER_RIGHT.toImage());
        // Constraints give the first column, first row, last column and last row, then horizontal
        // and vertical fill.
        add(_notifyAlertLeftLabel, "0,0,0,0,F,F");
        add(_footerNotifyLabel, "1,0,1,0,F,F");
        add(_notifyAlertRightLabel, "2,0,2,0,F,F");
        // Added last, so Swing paints it beneath the earlier components while it spans columns 0
        // to 2.
        add(_notifyIdleLabel, "0,0,2,0,F,F");
        _notifyAlertLeftLabel.setVisible(false);
        _notifyAlertRightLabel.setVisible(false);

        // From here on, every pushed footer-status data item arrives in
        // updateFooterStatusIndicator.
        _dataRegistrationManager.enroll(DataRegistrantType.FOOTER_STATUS_INDICATOR, this::updateFooterStatusIndicator);
        this._footerStatusTimer = new Timer(_xenvConfig.getFooterStatusTimer(), e -> clearFooterStatus());
    }

    private void updateFooterStatusIndicator(IRegistrantData argData) {
        FooterStatusData data = (FooterStatusData) argData;
        invoke(() -> {
            // Only the status value is translated. For example, action "Save" with a status that
            // translates to "Done" gives "Save - Done".
            String statsText = data.getActionName() + " - " + tr(data.getFooterStatusValue());
            _notifyAlertLeftLabel.setVisible(true);
            _notifyAlertRightLabel.setVisible(true);
            _footerNotifyLabel.setTitle(cutText(statsText, _footerNotifyLabel.getWidth(), _footerNotifyLabel.getGraphics(),
                    _footerNotifyLabel.getBounds()));
            // Stopping before changing the delays discards any pending clear from an earlier
            // message.
            _footerStatusTimer.stop();
            _footerStatusTimer.setDelay(FooterStatusData.FOOTER_STATUS_TIMEOUT);
            _footerStatusTimer.setInitialDelay(FooterStatusData.FOOTER_STATUS_TIMEOUT);
            _footerStatusTimer.start();

        });

    }
}
