package oracle.retail.xenvironment.ui.focusbar;

/** enumeration code for prompt types
 * 
 */
public enum PromptTypes
{
    /**
     * Constant names double as watermark card names and must match the config's type text exactly.
     */
    KEYBOARD_FOCUSBAR,
    INFORMATION_FOCUSBAR,
    ALERT_FOCUSBAR,
    PROMPT_FOCUSBAR,
    PASSWORD_PROMPT_FOCUSBAR;
}
