/*
 * Draws the focus bar: a title label, a read-only main message pane, a masked input field and a
 * card stack of watermark images, all placed by a TableLayout. setPrompt translates the prompt's
 * title and message keys. It then sets the input field and the main body's background mode for the
 * prompt type, and switches to the watermark card named after that type. init registers the cards
 * under the PromptTypes names, so it must run before setPrompt can show them.
 */
package oracle.retail.xenvironment.ui.focusbar;

import java.awt.CardLayout;
import java.awt.Color;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.body.MainBodyPanel;
import oracle.retail.xenvironment.ui.component.EnvImagePanel;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.StopLightColorPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FocusbarPanel extends EnvPanel
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(FocusbarPanel.class);
    private final JLabel _focusbarTitle = new JLabel();
    private final JPasswordField _focusbarInput = new JPasswordField();
    private final JTextPane _mainMsg = new JTextPane();
    private final JComponent _focusBarWatermarkPanel = new EnvPanel(new CardLayout());
    private final JComponent _infoFocusbar = new EnvImagePanel(XenvImage.WATERMARK_INFO);
    private final JComponent _alertFocusbar = new EnvImagePanel(XenvImage.WATERMARK_ITEM_ALERT);
    private final JComponent _promptFocusbar = new EnvImagePanel(XenvImage.WATERMARK_PROMPT);
    private final JComponent _keyboardFocusbar = new EnvImagePanel(XenvImage.WATERMARK_KEYBOARD);
    private final JComponent _passwordPromptFocusbar = new EnvImagePanel(XenvImage.WATERMARK_KEYBOARD);
    // Injected dependencies
    @Inject
    private MainBodyPanel _mainBodyPanel;

    @Inject
    private FontConfigHelper _fontConfigHelper;

    private FocusbarPanel() {
        // The first array holds the columns and the second the rows. Values of 1 or more are
        // pixels, fractions are shares of the space, and -1.0 is TableLayout.FILL. So the columns
        // are a 10px margin, fill, 60%, fill and 3%, and the rows are 3%, fill, 10%, 0.1%, 35px
        // and 3%.
        super(new TableLayout(
                new double[][] {{10, -1.0, .60, -1.0, .03},
                        {.03, -1.0, .10, .001, 35, .03}}));
        setOpaque(false);
    }

    protected void setPrompt(PromptData promptData) {
        LOG.debug("SetPrompt: " + promptData);
        // promptData must not be null; the view drops null prompts before they get here.
        setFocusbarTitle(TranslationHelper.tr(promptData.getTitle()));
        setMainMsg(TranslationHelper.tr(promptData.getMajorMsgKey()));
        CardLayout cl = (CardLayout)(_focusBarWatermarkPanel.getLayout());
        // The type must be set, because switching on a null enum throws NullPointerException.
        switch (promptData.getType()) {
        case PROMPT_FOCUSBAR:
            // Input prompts show an enabled field on white with a red bar. An echo char of 0 shows
            // typed text in plain form, while the password case masks it with '*'.
            setFBPromptMode(true, true, "\0", Colors.WHITE, StopLightColorPanel.BGOption.Red); //$NON-NLS-1$
            // The card name is the enum's toString, the same name init used to register the card.
            cl.show(_focusBarWatermarkPanel, PromptTypes.PROMPT_FOCUSBAR.toString());
            break;
        case PASSWORD_PROMPT_FOCUSBAR:
            setFBPromptMode(true, true, "*", Colors.WHITE, StopLightColorPanel.BGOption.Red); //$NON-NLS-1$
            cl.show(_focusBarWatermarkPanel, PromptTypes.PASSWORD_PROMPT_FOCUSBAR.toString());
            break;
        case KEYBOARD_FOCUSBAR:
            // Non-input types hide and disable the field, so its echo char is never seen. Grey,
            // yellow and red bar modes tell the keyboard, information and alert types apart.
            setFBPromptMode(false, false, "0", java.awt.Color.lightGray, StopLightColorPanel.BGOption.Grey); //$NON-NLS-1$
            cl.show(_focusBarWatermarkPanel, PromptTypes.KEYBOARD_FOCUSBAR.toString());
            break;
        case INFORMATION_FOCUSBAR:
            setFBPromptMode(false, false, "0", java.awt.Color.lightGray, StopLightColorPanel.BGOption.Yellow); //$NON-NLS-1$
            cl.show(_focusBarWatermarkPanel, PromptTypes.INFORMATION_FOCUSBAR.toString());
            break;
        case ALERT_FOCUSBAR:
            setFBPromptMode(false, false, "0", java.awt.Color.lightGray, StopLightColorPanel.BGOption.Red); //$NON-NLS-1$
            cl.show(_focusBarWatermarkPanel, PromptTypes.ALERT_FOCUSBAR.toString());
            break;
        default:
            break;
        }
    }

    private void init() {
        _mainMsg.setOpaque(false);
        _mainMsg.setFocusable(false);
        _mainMsg.setEditable(false);
        _mainMsg.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_FOCUSBAR_MAINMSG));
        _mainMsg.setForeground(Colors.WHITE);
        // The constraint reads col1,row1,col2,row2,hAlign,vAlign: the message spans columns 1–3
        // and rows 1–2, anchored to the left and top.
        add(_mainMsg, "1,1,3,2, l,t"); //$NON-NLS-1$
        _focusbarInput.setHorizontalAlignment(JTextField.RIGHT);
        _focusbarInput.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_FOCUSBAR_INPUT));
        // The field stays disabled until setPrompt picks an input prompt type.
        _focusbarInput.setEnabled(false);
        _focusbarInput.setColumns(40);
        // The field goes in the 60% column on the 35px row.
        add(_focusbarInput, "2,4"); //$NON-NLS-1$
        _focusbarTitle.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_FOCUSBAR_TITLE));
        _focusbarTitle.setForeground(Colors.WHITE);
        _focusbarTitle.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // The title spans columns 1–3 of the same row as the input field, anchored to the left and
        // top.
        add(_focusbarTitle, "1,4,3,4, l,t"); //$NON-NLS-1$
        _focusBarWatermarkPanel.add(PromptTypes.INFORMATION_FOCUSBAR.toString(), _infoFocusbar);
        _focusBarWatermarkPanel.add(PromptTypes.ALERT_FOCUSBAR.toString(), _alertFocusbar);
        _focusBarWatermarkPanel.add(PromptTypes.PROMPT_FOCUSBAR.toString(), _promptFocusbar);
        _focusBarWatermarkPanel.add(PromptTypes.PASSWORD_PROMPT_FOCUSBAR.toString(), _passwordPromptFocusbar);
        _focusBarWatermarkPanel.add(PromptTypes.KEYBOARD_FOCUSBAR.toString(), _keyboardFocusbar);
        _focusBarWatermarkPanel.add(PromptTypes.KEYBOARD_FOCUSBAR.toString(), _keyboardFocusbar);
        // The watermark stack fills column 3 from row 1 to row 4 in both directions.
        add(_focusBarWatermarkPanel, "3,1, 3,4,F,F"); //$NON-NLS-1$
        CardLayout focusBarCardLayout = (CardLayout)(_focusBarWatermarkPanel.getLayout());
        // The keyboard watermark shows until the first prompt arrives.
        focusBarCardLayout.show(_focusBarWatermarkPanel, PromptTypes.KEYBOARD_FOCUSBAR.toString());
        _focusBarWatermarkPanel.repaint();
    }

    private void setFBPromptMode(boolean argInput, boolean argEnabled, String argEchoChar, Color argInputBGColor,
            StopLightColorPanel.BGOption argFbBGModeColor) {
        _focusbarInput.setVisible(argInput);
        _focusbarInput.setEnabled(argEnabled);
        // Only the first character is used, so argEchoChar must not be empty.
        _focusbarInput.setEchoChar(argEchoChar.charAt(0));
        _focusbarInput.setBackground(argInputBGColor);
        // The bar's background colour is set on the main body panel, not on this panel.
        _mainBodyPanel.setFocusbarBGMode(argFbBGModeColor);
    }

    private void setFocusbarTitle(String argFocusbarTitle) {
        _focusbarTitle.setText(argFocusbarTitle);
    }

    private void setMainMsg(String argMainMsg) {
        _mainMsg.setText(argMainMsg);
        // The accessible name follows the message so assistive tools read the same text.
        _mainMsg.getAccessibleContext().setAccessibleName(argMainMsg);
    }
}
