/*
 * Shows a username and password prompt and turns the entered credentials into a DialogResponse
 * action type. The constructor wires the cancel and acknowledge menu keys. Each showing rebuilds
 * the view through initializeView, which creates fresh text fields and stores them in fields.
 * handleAcknowledge builds an XstoreUserValidator from those fields and the XenvConfig password
 * settings. It maps the PasswordStatus, plus an optional role check against AuditLogDetails, to a
 * string such as PASSWORD_CONFIRMED, then hides the dialog. Callers read the shared
 * _dialogResponse and can fetch the last validator through getXstoreUserValidator.
 */
package oracle.retail.xenvironment.ui.dialogs;

import dtv.util.StringUtils;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.security.AuditLogDetails;
import oracle.retail.xenvironment.security.LockUserHelper;
import oracle.retail.xenvironment.security.XstoreUserValidator;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.body.TouchKeyPanel;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xstore.passwd.PasswordStatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

public class LoginDialog extends XenvDialog<DialogResponse> implements IXenvLoginDialog
{
    private static final Logger LOG                       = LogManager.getLogger(LoginDialog.class);
    private static final long                       serialVersionUID = 1L;

    /**
     * Menu keys
     */
    private final MenuKey                           _acknowledgeKey;
    private final MenuKey                           _cancelKey;

    /**
     * Components
     */
    private JTextField                              _userNameTxtFld            = null;
    private JPasswordField                          _userPasswordFld           = null;
    private final String                            _enterUsernameMessageText;
    private final String                            _enterPasswordMessageText;
    /**
     * One response object lives for the whole dialog and is returned on every show; its action
     * type is only overwritten, never cleared, between showings.
     */
    private DialogResponse                          _dialogResponse            = new DialogResponse();
    /**
     * Replaced on each acknowledge with a username present; stays null until the first such
     * attempt, and rolesSatisfied reads it.
     */
    private XstoreUserValidator                     _xstoreUserValidator;
    /**
     * Optional; when null, no access is logged and no role is required.
     */
    private AuditLogDetails                         _auditLogDetails;
    /**
     * Filled by the overridden setTitle and drawn by makeTitlePanel, so a title set after the view
     * is built only shows on the next showing.
     */
    private String                                  _titleText;
    private final IPCClientMessageHelper            _ipcClientMessageHelper;
    private final LockUserHelper                    _lockUserHelper;
    private MenuKey.Factory                         _menuKeyFactory;

    public LoginDialog(final String argMessageKey,
                       final XenvConfig argXenvConfig,
                       final DialogCfgMgr argDialogCfgMgr,
                       final FontConfigHelper argFontConfigHelper,
                       final IPCClientMessageHelper argIpcClientMessageHelper,
                       final LockUserHelper argLockUserHelper,
                       final MenuKey.Factory argMenuKeyFactory,
                       final XenvEventQueue argXqueue)
    {
        super(argMessageKey, argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        this._acknowledgeKey = argMenuKeyFactory.valueOf("DIALOG_ACKNOWLEDGE");
        this._cancelKey = argMenuKeyFactory.valueOf("DIALOG_CANCEL");
        this._menuKeyFactory = argMenuKeyFactory;
        this._ipcClientMessageHelper = argIpcClientMessageHelper;
        this._lockUserHelper = argLockUserHelper;

        // Touch screens get a separate, configured dialog size, presumably sized to leave room for
        // the on-screen key panels added in initializeView.
        if (getTouchScreenEnabled())
        {
            setSize(getDialogTouchSize());
        }
        else
        {
            setSize(getDialogSize());
        }

        // Calls the overridden setTitle, which only stores the text for the title label rather
        // than passing it to the window.
        setTitle(TranslationHelper.tr("_passwordPromptTitle"));
        _enterUsernameMessageText = TranslationHelper.tr("_usernamePrompt");
        _enterPasswordMessageText = TranslationHelper.tr("_passwordPrompt");

        // When the window opens, the username field is emptied, enabled and focused, so typing
        // starts there with no leftover text.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(final WindowEvent e)
            {
                _userNameTxtFld.selectAll();
                _userNameTxtFld.replaceSelection("");
                _userNameTxtFld.setEnabled(true);
                _userNameTxtFld.requestFocusInWindow();
            }
        });


        // Cancel and acknowledge are bound once here, while the fields they act on are recreated
        // on each showing; the handlers read the current field references each time they run.
        registerKeyAction(_cancelKey, (e) -> dismiss());

        registerKeyAction(_acknowledgeKey, (e) -> handleAcknowledge());

    }

    @Override
    public XstoreUserValidator getXstoreUserValidator()
    {
        return _xstoreUserValidator;
    }

    @Override
    public void setAuditLogDetails(final AuditLogDetails argAuditLogDetails)
    {
        this._auditLogDetails = argAuditLogDetails;
    }

    /**
     * Stores the text instead of calling the superclass, so the title appears in the dialog's own
     * title panel and in the show log message.
     */
    @Override
    public void setTitle(final String argTitleText)
    {
        this._titleText = argTitleText;
    }

    @Override
    protected void dismiss()
    {
        // Marks the response as cancelled before hiding, so callers can tell a cancel from a
        // failed login.
        _dialogResponse.setMenuKeyActionType("DIALOG_CANCEL");
        showMe(false);
    }

    @Override
    protected Supplier<String> getLogMessageForShow()
    {
        return () -> "Showing LOGIN dialog (" + _titleText + ")";
    }

    @Override
    protected String getMajorMessageText()
    {
        // The login hint is appended only when the superclass text is non-empty; an empty text
        // stays empty, and makeBodyPanel relies on that to choose its simpler layout.
        String text = super.getMajorMessageText();
        if (!text.isEmpty())
        {
            text += "\n" + TranslationHelper.tr("_loginMessage");
        }
        return text;

    }

    /**
     * Initialize all the components in the dialog
     */
    @Override
    protected void initializeView()
    {
        Container contentPane = getContentPane();
        contentPane.removeAll();

        // The layout has 6 columns and 13 rows. The touch grid splits everything evenly so the key
        // panels in rows 7 to 12 get real height. The keyboard grid keeps 5% margins at each side
        // and collapses rows 7, 8, 11 and 12 to zero, leaving rows 9 and 10 for the menu bar.
        double[][] size;
        if (getTouchScreenEnabled())
        {
            size = new double[][]
                    {
                    { TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL,
                            TableLayout.FILL },
                    { TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL,
                            TableLayout.FILL,
                            TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL,
                            TableLayout.FILL, TableLayout.FILL } };
        }
        else
        {
            size = new double[][]
                    {
                    { 0.05, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, 0.05 },
                    { TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL,
                            TableLayout.FILL,
                            TableLayout.FILL, 0, 0, TableLayout.FILL, TableLayout.FILL, 0, 0 } };
        }

        final TableLayout dialogLayout = new TableLayout(size);

        contentPane.setLayout(dialogLayout);
        // The title spans all columns of row 0, and the body sits inside the margins in rows 3 to
        // 6.
        contentPane.add(makeTitlePanel(), "0,0,5,0");
        contentPane.add(makeBodyPanel(), "1,3,4,6");

        // Both touch key panels occupy the same cell, rows 7 to 12; each one is built around one
        // of the fields that makeBodyPanel just created, so it must run after makeBodyPanel.
        if (getTouchScreenEnabled())
        {
            final TouchKeyPanel usernameTouchKeyPanel = new TouchKeyPanel(this._userNameTxtFld, _menuKeyFactory);
            usernameTouchKeyPanel.handleCapsLockDisplay();
            contentPane.add(usernameTouchKeyPanel, "0,7,5,12");
            contentPane.add(new TouchKeyPanel(this._userPasswordFld, _menuKeyFactory), "0,7,5,12");
        }
        else
        {
            contentPane.add(makeMenuBar(_cancelKey, _acknowledgeKey), "0,9,5,10");
        }

        // Swing paints components added earlier on top, so adding the background and the backdrop
        // last keeps them behind the title, body and keys.
        contentPane.add(makeBodyBackground(), "0,0,5,1,f,f");
        contentPane.add(makeBackDrop(), "0,0,5,12");
    }

    @Override
    protected JPanel makeBodyPanel()
    {
        // The grid has a label column, a 1% gap and a field column that fills the rest. Its rows
        // are username, a 10% gap, password and filler. The -3.0 entries are TableLayout's MINIMUM
        // size.
        final EnvPanel entryPanel = new EnvPanel(
                new TableLayout(new double[][]
                {
                { -3.0, 0.01, TableLayout.FILL },
                {
                        -3.0,
                        0.1,
                        -3.0,
                        TableLayout.FILL } }));

        // User Label and username text field
        entryPanel.add(makeLabel(_enterUsernameMessageText), "0,0,RIGHT,FULL");
        // Building the fields here also assigns _userNameTxtFld and _userPasswordFld, which the
        // key panels, showMeImpl and handleAcknowledge use afterwards.
        entryPanel.add(makeUserNameTxtFld(), "2,0");

        // User Password label and passwordfield
        entryPanel.add(makeLabel(_enterPasswordMessageText), "0,2,RIGHT,FULL");
        entryPanel.add(makeUserPasswordField(), "2,2");

        // With a non-empty major message, the message goes on top at its preferred height and the
        // entry grid goes below a 10% gap.
        if (getMajorMessageText().isEmpty())
        {
            return entryPanel;
        }
        else
        {
            final EnvPanel bodyPanel = new EnvPanel(
                    new TableLayout(new double[][]
                    {
                    { TableLayout.FILL },
                    { TableLayout.PREFERRED, 0.1, TableLayout.FILL } }));

            bodyPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

            bodyPanel.add(makeMajorMessagePanel(), "0,0");

            bodyPanel.add(entryPanel, "0,2");
            return bodyPanel;
        }
    }

    /**
     * Show this dialog and return a DialogResponse containing the MenuKeyActionType
     * of the button pressed to dismiss it.
     *
     * @param argShow
     * @return DialogResponse
     */
    @Override
    protected DialogResponse showMeImpl(final boolean argShow)
    {
        if (argShow)
        {
            // The view is rebuilt on every show so that the title, message and fields reflect
            // current state. The documents are then emptied so no earlier credentials remain
            // visible.
            initializeView();
            this._userNameTxtFld.requestFocusInWindow();
            final Document passwordDoc = this._userPasswordFld.getDocument();
            final Document usernameDoc = this._userNameTxtFld.getDocument();
            try
            {
                passwordDoc.remove(0, passwordDoc.getLength());
                usernameDoc.remove(0, usernameDoc.getLength());
            }
            catch (final BadLocationException e)
            {
                LOG.catching(e);
            }
        }
        // The smoke screen is toggled together with visibility for both show and hide, so hiding
        // through showMe(false) also removes it.
        XenvFrame.smokeScreen(argShow, this);
        this.setVisible(argShow);
        return this._dialogResponse;
    }

    private Map<String, String> getPasswordConfigs()
    {
        // These keys and values are the password settings handed to XstoreUserValidator, all taken
        // from XenvConfig.
        final Map<String, String> options = new HashMap<>();
        options.put("passwdsPath", this._xenvConfig.getPasswdFilePath());
        options.put("passwordHasherSetImpl", this._xenvConfig.getSecurity_passwordHasherSetImpl());
        options.put("passwordHashers", this._xenvConfig.getSecurity_passwordHashers());
        return options;
    }

    private void handleAcknowledge()
    {
        // The password is read as a char array from JPasswordField and passed on in that form.
        final char[] enteredPassword = this._userPasswordFld.getPassword();
        final String enteredUsername = this._userNameTxtFld.getText();

        // Access is logged before any check, so even an empty username attempt is recorded.
        if (null != _auditLogDetails)
        {
            this._auditLogDetails.logAccess(LOG, this._userNameTxtFld.getText());
        }

        // An empty username fails at once, with no validator built; _xstoreUserValidator keeps
        // whatever an earlier attempt left in it.
        if (StringUtils.isEmpty(enteredUsername))
        {
            this._dialogResponse.setMenuKeyActionType("PASSWORD_FAILED");
            showMe(false);
            return;
        }

        this._xstoreUserValidator = new XstoreUserValidator(enteredUsername,
                                                            enteredPassword,
                                                            getPasswordConfigs(),
                                                            _ipcClientMessageHelper,
                                                            _lockUserHelper,
                                                            this._xenvConfig);

        PasswordStatus status = null;
        try
        {
            // On an IOException, status stays null, so the switch below is skipped and the
            // corrupted-file result is kept.
            status = this._xstoreUserValidator.validate();
        }
        catch (final IOException ex)
        {
            LOG.catching(ex);
            this._dialogResponse.setMenuKeyActionType("PASSWORD_FILE_CORRUPTED");
        }

        if (null != status)
        {
            switch (status)
            {
                case VALID:
                    // A valid password still fails with insufficient access when a required role
                    // is configured and the user does not hold it.
                    if (rolesSatisfied())
                    {
                        this._dialogResponse.setMenuKeyActionType("PASSWORD_CONFIRMED");
                    }
                    else
                    {
                        this._dialogResponse.setMenuKeyActionType("PASSWORD_INSUFFICIENT_ACCESS");
                    }
                    break;
                case INVALID:
                    this._dialogResponse.setMenuKeyActionType("PASSWORD_FAILED");
                    break;
                case EXPIRED:
                    this._dialogResponse.setMenuKeyActionType("PASSWORD_EXPIRED");
                    break;
                case LOCKED_OUT:
                    this._dialogResponse.setMenuKeyActionType("PASSWORD_LOCKED_OUT");
                    break;
                // Other statuses leave the action type as it was set earlier.
                default:
                    break;
            }
        }

        showMe(false);
    }

    private JPanel makeBackDrop()
    {
        // Line border drawn around the whole dialog
        final JPanel backDrop = new JPanel();
        backDrop.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        return backDrop;
    }

    private JLabel makeLabel(final String argText)
    {
        // The visible text is trimmed, while the accessible name uses the untrimmed text followed
        // by the translated "required" phrase for screen readers.
        final JLabel passwordLbl = new JLabel(argText.trim());
        passwordLbl.getAccessibleContext().setAccessibleName(argText + " " + TranslationHelper.tr("_isRequired"));
        passwordLbl.setFont(this._fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
        return passwordLbl;
    }

    private JPanel makeTitlePanel()
    {
        final JPanel titlePanel =
                new JPanel(new TableLayout(new double[][] {
                { TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL },
                { TableLayout.FILL, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL } }));

        titlePanel.setOpaque(false);
        final JLabel titleLabel = new JLabel(this._titleText);

        titleLabel.setForeground(Colors.DIALOG_TITLE_FGCOLOR);
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        titleLabel.setFont(this._fontConfigHelper.getFont(FontNameTypes.XENV_DIALOG));

        titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        titlePanel.add(titleLabel, "0,0, 3,1");
        return titlePanel;
    }

    private JTextField makeUserNameTxtFld()
    {
        final JTextField jTextField = new JTextField();
        jTextField.setEditable(true);
        jTextField.setFocusable(true);
        jTextField.setFont(this._fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
        jTextField.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        this._userNameTxtFld = jTextField;

        // Enter in the username field only moves focus to the password field; it does not submit.
        _userNameTxtFld.registerKeyboardAction(e -> _userPasswordFld.requestFocusInWindow(),
                                                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                                JComponent.WHEN_FOCUSED);
        return this._userNameTxtFld;
    }

    private JPasswordField makeUserPasswordField()
    {
        final JPasswordField userPasswordFld = new JPasswordField();
        userPasswordFld.setEnabled(true);
        userPasswordFld.setEchoChar('*');
        userPasswordFld.setEditable(true);
        userPasswordFld.setFont(this._fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
        userPasswordFld.setHorizontalAlignment(SwingConstants.LEFT);
        userPasswordFld.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        this._userPasswordFld = userPasswordFld;
        return this._userPasswordFld;
    }

    /**
     * A role is required only when audit details exist and name a non-empty role. For example, if
     * the required role is MGR and the password entry holds the roles CASHIER and CLERK, the check
     * returns false. If the required role is empty or null, it returns true. It is called only
     * after a VALID status, when _xstoreUserValidator has just been set.
     */
    private boolean rolesSatisfied()
    {
        // Without audit details there is no required role to check
        if (this._auditLogDetails != null &&
            !StringUtils.isEmpty(this._auditLogDetails.getRoleRequired()) &&
            !Arrays.asList(this._xstoreUserValidator.getPasswordFileEntry().getRoles())
                    .contains(this._auditLogDetails.getRoleRequired()))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
