/*
 * Draws the frame footer as a ten-column TableLayout row: the status or disaster-recovery text,
 * the role, store and register (each with open and closed variants in one cell), then the date and
 * the time. After init, the panel is enrolled for display-context changes, initialization data and
 * POS status data. Each data update is applied through the UI helper's invoke, and a one-shot
 * timer clears a footer status 20 seconds after it is shown. A separate repeating timer refreshes
 * the date and time every five seconds.
 */
package oracle.retail.xenvironment.ui.footer;

import static oracle.retail.xenvironment.ui.UIHelper.invoke;
import static oracle.retail.xenvironment.ui.i18n.TranslationHelper.tr;

import dtv.i18n.IFormatter;
import dtv.i18n.OutputContextType;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.RoleManager;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.component.EnvFooterColorLabel;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.dataregistration.InitializationData;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.infostatus.POSStatusData;
import info.clearthought.layout.TableLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The footer displayed on frames (and during initialization), showing status,
 * role, store, register, date and time.
 */
public final class FrameFooterPanel extends EnvPanel {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(FrameFooterPanel.class);

    /**
     * The shown time can lag the real time by up to five seconds.
     */
    private static final int CLOCK_DELAY_MS = 5000;
    /**
     * TableLayout reads sizes of 1.0 and above as pixels, so each divider column is one pixel
     * wide.
     */
    private static final double SPACER = 1.0;
    private static final double CELL_WIDTH_INIT = .240;
    private static final double CELL_WIDTH_ROLE = .135;
    /**
     * Fill: the store cell takes whatever width the other columns leave.
     */
    private static final double CELL_WIDTH_STORE = -1.0;
    private static final double CELL_WIDTH_REG = .135;
    private static final double CELL_WIDTH_DATE = .125;
    private static final double CELL_WIDTH_TIME = .074;

    /**
     * Translated once, when the class loads, so a later locale change does not update these hints.
     */
    private static final String _closedHint = tr("_closed");
    private static final String _openHint = tr("_open");
    private Timer _footerStatusTimer;
    private final ImageIcon _closedIcon = new ImageIcon(XenvImage.STATUS_CLOSED.toImage());
    private final ImageIcon _openIcon = new ImageIcon(XenvImage.STATUS_OPEN.toImage());

    private final JLabel _leadRegLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel _dateLabel = new JLabel("", SwingConstants.RIGHT);
    private final JLabel _timeLabel = new JLabel("", SwingConstants.LEFT);

    /**
     * Each open/closed pair shares one cell, and POS status updates show at most one label of the
     * pair.
     */
    private final JLabel _registerNumberClosed = new EnvFooterColorLabel("", _closedIcon, SwingConstants.CENTER,
            Colors.GRADIANT_RED1, Colors.GRADIANT_RED2);
    private final JLabel _registerNumberOpen = new EnvFooterColorLabel("", _openIcon, SwingConstants.CENTER,
            Colors.GRADIANT_GREEN1, Colors.GRADIANT_GREEN2);
    private final JLabel _storeNameNumberClosed = new EnvFooterColorLabel("", _closedIcon, SwingConstants.CENTER,
            Colors.GRADIANT_RED1, Colors.GRADIANT_RED2);
    private final JLabel _storeNameNumberOpen = new EnvFooterColorLabel("", _openIcon, SwingConstants.CENTER,
            Colors.GRADIANT_GREEN1, Colors.GRADIANT_GREEN2);
    /**
     * Shares cell 0 with the status label and is visible only while the disaster-recovery context
     * is active.
     */
    private final JLabel _disasterRecoveryLabel = new EnvFooterColorLabel(
            tr("_disasterRecoveryModeFooterText"), null, SwingConstants.CENTER, Colors.GRADIANT_YELLOW1,
            Colors.GRADIANT_YELLOW2);

    private final JLabel _statusLabel = new JLabel(tr("_INITIALIZATION"), SwingConstants.CENTER);

    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private RoleManager _roleManager;
    @Inject
    private FontConfigHelper _fontConfigHelper;
    @Inject
    private DataRegistrationManager _dataRegistrationManager;
    @Inject
    private DisplayManager _displayManager;
    @Inject
    @Named("dateMediumFormatter")
    private IFormatter _dateFormatter;
    @Inject
    @Named("timeShortFormatter")
    private IFormatter _timeFormatter;

    /**
     * Creates the panel and adds the static components.
     */
    private FrameFooterPanel() {
        // Rows are a 1-pixel top strip, 90% of the height for the content, and a zero-height row.
        // All components go in row 1.
        super(new TableLayout(
                new double[][] {
                        { CELL_WIDTH_INIT, SPACER, CELL_WIDTH_ROLE, SPACER, CELL_WIDTH_STORE, SPACER, CELL_WIDTH_REG, SPACER, CELL_WIDTH_DATE,
                                CELL_WIDTH_TIME },
                        { 1.0, 0.9, 0 } }));

        setOpaque(true);
        setBackground(Colors.MEDIUM_GREY);

        // Boolean.getBoolean is true only if this system property is set to "true". The magenta
        // border then outlines the panel for layout checks.
        if (Boolean.getBoolean("oracle.retail.xenvironment.ui.footer.FrameFooterPanel.DEBUG_OUTLINE")) {
            setBorder(BorderFactory.createLineBorder(Color.MAGENTA));
        }

        add(_statusLabel, "0, 1, FULL, FULL");
        add(_disasterRecoveryLabel, "0, 1, FULL, FULL");
        _disasterRecoveryLabel.setVisible(false);
        add(makeDivider(), "1, 1, FULL, FULL");
        add(_leadRegLabel, "2, 1, FULL, FULL");
        add(makeDivider(), "3, 1, FULL, FULL");
        add(_storeNameNumberClosed, "4, 1, FULL, FULL");
        add(_storeNameNumberOpen, "4, 1, FULL, FULL");
        // Neither store label is shown until the first POS status update says open or closed.
        _storeNameNumberClosed.setVisible(false);
        _storeNameNumberOpen.setVisible(false);

        add(makeDivider(), "5, 1, FULL, FULL");
        add(_registerNumberClosed, "6, 1, FULL, FULL");
        add(_registerNumberOpen, "6, 1, FULL, FULL");
        _registerNumberClosed.setVisible(false);
        _registerNumberOpen.setVisible(false);

        add(makeDivider(), "7, 1, FULL, FULL");
        add(_dateLabel, "8, 1, FULL, FULL");
        add(_timeLabel, "9, 1, FULL, FULL");
    }

    void updateFooterStatusIndicator(IRegistrantData argData) {
        FooterStatusData data = (FooterStatusData) argData;
        invoke(() -> {
            // Replaces the configured delay from init, so a new status always gets the full 20
            // seconds, and any earlier pending clear is dropped by the stop.
            int timerValue = FooterStatusData.FOOTER_STATUS_TIMEOUT;
            _statusLabel.setText(tr(data.getFooterStatusValue()));
            _footerStatusTimer.stop();
            _footerStatusTimer.setDelay(timerValue);
            _footerStatusTimer.setInitialDelay(timerValue);
            _footerStatusTimer.start();
        });

    }

    private void clearFooterStatus() {
        _statusLabel.setText("");
        _footerStatusTimer.stop();

    }

    private void init() {
        final Font boldFont = _fontConfigHelper.getFont(FontNameTypes.XENV_FOOTER_BOLD);
        final Font normalFont = _fontConfigHelper.getFont(FontNameTypes.XENV_FOOTER);

        _statusLabel.setFont(boldFont);
        _disasterRecoveryLabel.setFont(boldFont);
        _leadRegLabel.setFont(boldFont);
        _storeNameNumberClosed.setFont(normalFont);
        _storeNameNumberOpen.setFont(normalFont);
        _registerNumberClosed.setFont(normalFont);
        _registerNumberOpen.setFont(normalFont);
        _dateLabel.setFont(boldFont);
        _timeLabel.setFont(boldFont);

        // The registrations come before the timer is created. A footer status pushed in between
        // would find a null timer in updateFooterStatusIndicator.
        _displayManager.enrollContextRegistrant(this::updateContext);
        _dataRegistrationManager.enroll(DataRegistrantType.INIT_DATA, this::updateInitDataFields);
        _dataRegistrationManager.enroll(DataRegistrantType.POS_STATUS_DATA, this::updatePosOpenStatusData);
        _footerStatusTimer = new Timer(_xenvConfig.getFooterStatusTimer(), e -> clearFooterStatus());
        // One-shot: the status is cleared once, not cleared again every period.
        _footerStatusTimer.setRepeats(false);

        // The role is read only here, so a later role change is not reflected in the footer.
        final String role = _roleManager.getCurrentRole().toString();
        _leadRegLabel.setText(role);
        _leadRegLabel.getAccessibleContext()
                .setAccessibleName(tr("_roleType") + " " + role); //$NON-NLS-1$ //$NON-NLS-2$

        // The first update runs at once; otherwise the date and time would stay blank until the
        // first five-second tick.
        updateClock();
        startClock();
    }

    private JComponent makeDivider() {
        final JLabel l = new JLabel();
        l.setOpaque(true);
        l.setBackground(Colors.DIVIDER);
        return l;
    }

    private void setIsDisasterRecovery(boolean isDisasterRecovery) {
        _disasterRecoveryLabel.setVisible(isDisasterRecovery);
    }

    private void startClock() {
        // This timer is not kept in a field and repeats by default, so it runs for the life of the
        // panel.
        new Timer(CLOCK_DELAY_MS, argE -> updateClock()).start();
    }

    private void updateClock() {
        final Date date = new Date();
        final String dateString = _dateFormatter.format(date, OutputContextType.DEFAULT, TranslationHelper.getLocale());
        _dateLabel.setText(dateString);
        _dateLabel.getAccessibleContext().setAccessibleName(tr("_date") + " " + dateString); //$NON-NLS-1$ //$NON-NLS-2$
        String timeString = _timeFormatter.format(date, OutputContextType.DEFAULT, TranslationHelper.getLocale());
        _timeLabel.setText(" " + timeString); //$NON-NLS-1$
        _timeLabel.getAccessibleContext().setAccessibleName(tr("_time") + " " + timeString); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void updateContext(String requestedContext) {
        // Only an exact match of this context name shows the disaster-recovery label; any other
        // context hides it.
        setIsDisasterRecovery("MAIN_DISASTER_RECOVERY_CONTEXT".equals(requestedContext));
    }

    private void updateInitDataFields(IRegistrantData argData) {
        final InitializationData data = (InitializationData) argData;
        invoke(() -> {
            // No space separates the translated store-number label from the number. For example, a
            // store named "Main" with store number 12 gives "Main " followed by that label and
            // then "12".
            final String storeNameNumberText = tr(_xenvConfig.getStoreName()) + " " + tr("_STORENUMBER") + data.getStoreno(); //$NON-NLS-1$ //$NON-NLS-2$
            _storeNameNumberClosed.setText(storeNameNumberText);
            final String accessibleStoreNameNumText = tr("_storeNameNumber") + " " + storeNameNumberText; //$NON-NLS-1$ //$NON-NLS-2$
            // The open and closed variants get the same visible text, and their accessible names
            // differ only by the open or closed hint.
            _storeNameNumberClosed.getAccessibleContext().setAccessibleName(accessibleStoreNameNumText + " " + _closedHint); //$NON-NLS-1$

            final String registerNumText = tr("_REGISTERNUMBER") + " " + data.getRegisterno(); //$NON-NLS-1$ //$NON-NLS-2$
            _registerNumberClosed.setText(registerNumText);
            _registerNumberClosed.getAccessibleContext().setAccessibleName(registerNumText + " " + _closedHint); //$NON-NLS-1$

            _storeNameNumberOpen.setText(storeNameNumberText);
            _storeNameNumberOpen.getAccessibleContext().setAccessibleName(accessibleStoreNameNumText + " " + _openHint); //$NON-NLS-1$

            _registerNumberOpen.setText(registerNumText);
            _registerNumberOpen.getAccessibleContext().setAccessibleName(registerNumText + " " + _openHint); //$NON-NLS-1$
            // Clears the initialization text, since the store and register data have now arrived.
            _statusLabel.setText("");
        });
    }

    private void updatePosOpenStatusData(IRegistrantData argData) {
        POSStatusData data = (POSStatusData) argData;
        invoke(() -> {
            LOG.info(data.getStoreStatusKey());
            // Closing is shown as closed. Any other key leaves both store labels as they were,
            // which before any open or closed status means neither is visible.
            switch (data.getStoreStatusKey()) {
                case STORE_OPEN:
                    _storeNameNumberClosed.setVisible(false);
                    _storeNameNumberOpen.setVisible(true);
                    break;
                case STORE_CLOSED:
                case STORE_CLOSING:
                    _storeNameNumberClosed.setVisible(true);
                    _storeNameNumberOpen.setVisible(false);
                    break;
                default:
                    break;
            }
            // The register status is handled independently of the store status, and unknown keys
            // again leave visibility unchanged.
            switch (data.getRegisterStatusKey()) {
                case REGISTER_OPEN:
                    _registerNumberClosed.setVisible(false);
                    _registerNumberOpen.setVisible(true);
                    break;
                case REGISTER_CLOSED:
                    _registerNumberClosed.setVisible(true);
                    _registerNumberOpen.setVisible(false);
                    break;
                default:
                    break;
            }
        });
    }
}
