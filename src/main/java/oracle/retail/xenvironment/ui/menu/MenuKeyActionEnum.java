/*
 * String constants naming the action types that menu key processing and dialog responses use, each
 * holding exactly its own name as its value. MenuHelper compares a dialog response's action type
 * against these values, so changing a value changes which branch runs. Because they are static
 * final fields set from literals, they are compile-time constants and can serve as case labels in
 * a switch on a String. The class holds no state and cannot be instantiated.
 */
package oracle.retail.xenvironment.ui.menu;

/**
 * Static action types for menu key processing
 */
public final class MenuKeyActionEnum {

    /**
     * Alert actions: delete, move to the next or previous alert, and view.
     */
    public static final String ALERT_DELETE = "ALERT_DELETE";
    public static final String ALERT_NEXT = "ALERT_NEXT";

    public static final String ALERT_PREVIOUS = "ALERT_PREVIOUS";
    public static final String ALERT_VIEW = "ALERT_VIEW";
    public static final String APPS_PLUGIN = "APPS_PLUGIN";
    public static final String CANCEL = "CANCEL";
    public static final String CONTINUE = "CONTINUE";
    public static final String DIALOG_ACKNOWLEDGE = "DIALOG_ACKNOWLEDGE";
    /**
     * In MenuHelper's login loop this value logs a user cancel and ends the prompt with false.
     */
    public static final String DIALOG_CANCEL = "DIALOG_CANCEL";
    public static final String DIALOG_CONFIRM = "DIALOG_CONFIRM";
    public static final String DIALOG_DECLINE = "DIALOG_DECLINE";
    public static final String INFO_NEXT = "INFO_NEXT";
    public static final String INFO_PRIOR = "INFO_PRIOR";

    /**
     * INFO_VK1 to INFO_VK5 are five numbered actions grouped with INFO_NEXT and INFO_PRIOR.
     */
    public static final String INFO_VK1 = "INFO_VK1";
    public static final String INFO_VK2 = "INFO_VK2";
    public static final String INFO_VK3 = "INFO_VK3";
    public static final String INFO_VK4 = "INFO_VK4";
    public static final String INFO_VK5 = "INFO_VK5";
    public static final String IPC = "IPC";
    public static final String IPC_RUN_ATOM = "IPC_RUN_ATOM";
    public static final String NO_ACTION = "NO_ACTION";
    /**
     * MenuHelper's confirmation prompt checks against the literal "NO", not this field, and
     * returns true for any other answer, so keep the two in step.
     */
    public static final String NO = "NO";
    /**
     * MenuHelper's login loop switches on the PASSWORD_ values, with these results. CONFIRMED
     * returns true. EXPIRED and INSUFFICIENT_ACCESS show a message and return false. FAILED waits
     * retryCount times the failure delay, then allows another try until the retry limit, where the
     * user is locked. FILE_CORRUPTED and LOCKED_OUT wait and show the invalid-password message,
     * then return false. CANCELED returns false at once.
     */
    public static final String PASSWORD_CANCELED = "PASSWORD_CANCELED";
    public static final String PASSWORD_CONFIRMED = "PASSWORD_CONFIRMED";
    public static final String PASSWORD_EXPIRED = "PASSWORD_EXPIRED";
    public static final String PASSWORD_FAILED = "PASSWORD_FAILED";
    public static final String PASSWORD_INSUFFICIENT_ACCESS = "PASSWORD_INSUFFICIENT_ACCESS";
    public static final String PASSWORD_FILE_CORRUPTED = "PASSWORD_FILE_CORRUPTED";
    public static final String PASSWORD_LOCKED_OUT = "PASSWORD_LOCKED_OUT";

    public static final String PLUGIN_ACTION = "PLUGIN_ACTION";
    /**
     * VK_ constants are named after single keys, symbols and the digits 0 to 9.
     */
    public static final String VK_0 = "VK_0";

    public static final String VK_1 = "VK_1";
    public static final String VK_2 = "VK_2";
    public static final String VK_3 = "VK_3";
    public static final String VK_4 = "VK_4";
    public static final String VK_5 = "VK_5";
    public static final String VK_6 = "VK_6";
    public static final String VK_7 = "VK_7";
    public static final String VK_8 = "VK_8";
    public static final String VK_9 = "VK_9";
    public static final String VK_A = "VK_A";

    public static final String VK_AMPERSAND = "VK_AMPERSAND";
    public static final String VK_AT = "VK_AT";
    public static final String VK_B = "VK_B";
    public static final String VK_BACK_SPACE = "VK_BACK_SPACE";
    public static final String VK_C = "VK_C";

    /**
     * VK_CAPS_LOCK_OFF is an extra action alongside the plain caps lock key.
     */
    public static final String VK_CAPS_LOCK = "VK_CAPS_LOCK";
    public static final String VK_CAPS_LOCK_OFF = "VK_CAPS_LOCK_OFF";
    public static final String VK_COLON = "VK_COLON";
    public static final String VK_COMMA = "VK_COMMA";
    public static final String VK_D = "VK_D";
    public static final String VK_DOLLAR = "VK_DOLLAR";
    public static final String VK_E = "VK_E";
    public static final String VK_ENTER = "VK_ENTER";
    public static final String VK_EQUALS = "VK_EQUALS";
    public static final String VK_ESCAPE = "VK_ESCAPE";
    public static final String VK_EXCLAMATION_MARK = "VK_EXCLAMATION_MARK";

    public static final String VK_F = "VK_F";
    public static final String VK_G = "VK_G";
    public static final String VK_H = "VK_H";
    public static final String VK_I = "VK_I";
    public static final String VK_J = "VK_J";
    public static final String VK_K = "VK_K";
    public static final String VK_L = "VK_L";
    public static final String VK_M = "VK_M";
    public static final String VK_MINUS = "VK_MINUS";
    public static final String VK_N = "VK_N";
    public static final String VK_NUMBER_SIGN = "VK_NUMBER_SIGN";

    public static final String VK_O = "VK_O";
    public static final String VK_P = "VK_P";
    public static final String VK_PERCENT = "VK_PERCENT";
    public static final String VK_PERIOD = "VK_PERIOD";
    public static final String VK_PLUS = "VK_PLUS";
    public static final String VK_Q = "VK_Q";
    public static final String VK_R = "VK_R";
    public static final String VK_S = "VK_S";

    public static final String VK_SEMICOLON = "VK_SEMICOLON";
    public static final String VK_SPACE = "VK_SPACE";
    public static final String VK_T = "VK_T";
    public static final String VK_U = "VK_U";
    public static final String VK_UNDERSCORE = "VK_UNDERSCORE";
    public static final String VK_V = "VK_V";
    public static final String VK_W = "VK_W";
    public static final String VK_X = "VK_X";
    public static final String VK_Y = "VK_Y";
    public static final String VK_Z = "VK_Z";
    public static final String YES = "YES";

    /**
     * Private and empty so that the class cannot be instantiated and only serves as a holder for
     * these constants.
     */
    private MenuKeyActionEnum() {
        // static
    }
}
