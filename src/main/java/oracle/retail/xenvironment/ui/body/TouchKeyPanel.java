package oracle.retail.xenvironment.ui.body;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

import oracle.retail.xenvironment.generated.ui.OSType;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.EnvButton;
import oracle.retail.xenvironment.ui.menu.MenuKey;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates the panel for the on screen keypad layout.  (These are called 'touch keys')
 * Link keys to the robot API to simulate key presses
 *
 */

public class TouchKeyPanel extends EnvPanel
{

    private static final long serialVersionUID = 1L;
    /**
     * LOG - log4j log
     */
    private static final Logger LOG = LogManager.getLogger(TouchKeyPanel.class);

    private static final int KEYCODE_CAPS_LOCK = KeyEvent.VK_CAPS_LOCK;

    private final MenuKey _acknowledgeKey;
    private final MenuKey _cancelKey;
    private final MenuKey _spaceKey;
    private final MenuKey _backspaceKey;
    private final MenuKey _capsKey;
    private final MenuKey _capsOffKey;
    private final MenuKey _percentKey;
    private final MenuKey _touchMinusHyphen;
    private final MenuKey _semicolonKey;
    private final MenuKey _colonKey;
    private final MenuKey _plusKey;
    private final MenuKey _equalsKey;
    private final MenuKey _exclamationKey;
    private final MenuKey _atKey;

    private final KeyListener _keyListener = new KeyAdapter()
    {
        @Override
        public void keyPressed(KeyEvent keyEvent)
        {
            // A physical caps lock press on the listened component refreshes the caps key display.
            // Events only arrive while that component has focus.
            if(keyEvent.getKeyCode() == KEYCODE_CAPS_LOCK)
            {
                handleCapsLockDisplay();
            }
        }
    };

    private final ActionListener _actionListener = new ActionListenerImplementation();

    private boolean _shifted = false;

    private final MenuKey.Factory _menuKeyFactory;

    /**
     * TouchKeyPanel - Constructor creates the panel for the on screen keypad and associated keys.
     *
     *
     * @param listenerComponent - the parent component to listen to for key presses
     */
    public TouchKeyPanel(JComponent listenerComponent, MenuKey.Factory argMenuKeyFactory)
    {
        // There are 21 column entries and 13 row entries. Keys sit only on the odd-indexed -1
        // entries: columns 1 to 19 give 10 key columns, and rows 1 to 11 give 6 key rows. The
        // fractional entries between them only space the keys. A span like "1,11,3,11" covers
        // columns 1 to 3, so each bottom-row key is two cells wide.
        super(new TableLayout(new double[][] {
                    {0.01,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.01},
                    {0.01,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.005,-1,0.025},
                }));

        _menuKeyFactory = argMenuKeyFactory;

        // Get control keys for easy lookup later
        _acknowledgeKey = _menuKeyFactory.valueOf("DIALOG_ACKNOWLEDGE");
        _cancelKey = _menuKeyFactory.valueOf("DIALOG_CANCEL");
        _spaceKey = _menuKeyFactory.valueOf("VK_SPACE");
        _backspaceKey = _menuKeyFactory.valueOf("VK_BACK_SPACE");
        _capsKey = _menuKeyFactory.valueOf("VK_CAPS_LOCK");
        _capsOffKey = _menuKeyFactory.valueOf("VK_CAPS_LOCK_OFF");

        // Get non-control keys for reference later (the percent key gets a blank menu key name)
        _percentKey = _menuKeyFactory.newBuilder().setKeyDef("VK_PERCENT").setMenuKeyName("").build();
        _touchMinusHyphen = _menuKeyFactory.valueOf("VK_MINUS");
        _semicolonKey = _menuKeyFactory.valueOf("VK_SEMICOLON");
        _colonKey = _menuKeyFactory.valueOf("VK_COLON");
        _plusKey = _menuKeyFactory.valueOf("VK_PLUS");
        _equalsKey = _menuKeyFactory.valueOf("VK_EQUALS");
        _exclamationKey = _menuKeyFactory.valueOf("VK_EXCLAMATION_MARK");
        _atKey = _menuKeyFactory.valueOf("VK_AT");

        setOpaque(false);
        LOG.debug("Create Touch Screen Component");

        listenerComponent.addKeyListener(_keyListener);
        LOG.debug("Touchscreen: Create touch keys");

        // create the on screen keys
        add(_menuKeyFactory.valueOf("VK_1"), "1,1");
        add(_menuKeyFactory.valueOf("VK_2"), "3,1");
        add(_menuKeyFactory.valueOf("VK_3"), "5,1");
        add(_menuKeyFactory.valueOf("VK_4"), "7,1");
        add(_menuKeyFactory.valueOf("VK_5"), "9,1");
        add(_menuKeyFactory.valueOf("VK_6"), "11,1");
        add(_menuKeyFactory.valueOf("VK_7"), "13,1");
        add(_menuKeyFactory.valueOf("VK_8"), "15,1");
        add(_menuKeyFactory.valueOf("VK_9"), "17,1");
        add(_menuKeyFactory.valueOf("VK_0"), "19,1");

        add(_menuKeyFactory.valueOf("VK_Q"), "1,3");
        add(_menuKeyFactory.valueOf("VK_W"), "3,3");
        add(_menuKeyFactory.valueOf("VK_E"), "5,3");
        add(_menuKeyFactory.valueOf("VK_R"), "7,3");
        add(_menuKeyFactory.valueOf("VK_T"), "9,3");
        add(_menuKeyFactory.valueOf("VK_Y"), "11,3");
        add(_menuKeyFactory.valueOf("VK_U"), "13,3");
        add(_menuKeyFactory.valueOf("VK_I"), "15,3");
        add(_menuKeyFactory.valueOf("VK_O"), "17,3");
        add(_menuKeyFactory.valueOf("VK_P"), "19,3");

        add(_menuKeyFactory.valueOf("VK_A"), "1,5");
        add(_menuKeyFactory.valueOf("VK_S"), "3,5");
        add(_menuKeyFactory.valueOf("VK_D"), "5,5");
        add(_menuKeyFactory.valueOf("VK_F"), "7,5");
        add(_menuKeyFactory.valueOf("VK_G"), "9,5");
        add(_menuKeyFactory.valueOf("VK_H"), "11,5");
        add(_menuKeyFactory.valueOf("VK_J"), "13,5");
        add(_menuKeyFactory.valueOf("VK_K"), "15,5");
        add(_menuKeyFactory.valueOf("VK_L"), "17,5");
        add(_semicolonKey, "19,5");

        add(_menuKeyFactory.valueOf("VK_Z"), "1,7");
        add(_menuKeyFactory.valueOf("VK_X"), "3,7");
        add(_menuKeyFactory.valueOf("VK_C"), "5,7");
        add(_menuKeyFactory.valueOf("VK_V"), "7,7");
        add(_menuKeyFactory.valueOf("VK_B"), "9,7");
        add(_menuKeyFactory.valueOf("VK_N"), "11,7");
        add(_menuKeyFactory.valueOf("VK_M"), "13,7");
        add(_menuKeyFactory.valueOf("VK_COMMA"), "15,7");
        add(_menuKeyFactory.valueOf("VK_PERIOD"), "17,7");
        add(_colonKey, "19,7");

        add(_exclamationKey, "1,9");
        add(_atKey, "3,9");
        add(_menuKeyFactory.valueOf("VK_NUMBER_SIGN"), "5,9");
        add(_menuKeyFactory.valueOf("VK_DOLLAR"), "7,9");
        add(_menuKeyFactory.valueOf("VK_AMPERSAND"), "9,9");
        add(_menuKeyFactory.valueOf("VK_UNDERSCORE"), "11,9");
        add(_touchMinusHyphen, "13,9");
        add(_plusKey, "15,9");
        add(_equalsKey, "17,9");
        add(_percentKey, "19,9");

        // The caps-off key starts hidden because _shifted starts false. The Windows branch below
        // may show it again from the OS state.
        _capsOffKey.getMenuKey().setVisible(false); // shift up to disabled

        add(_cancelKey, "1,11,3,11");

        add(_backspaceKey, "5,11,7,11");

        add(_spaceKey, "9,11,11,11");

        add(_capsKey, "13,11,15,11");
        // The caps and caps-off keys share one cell. Only one of them is visible at a time, and
        // handleCapsLockDisplay swaps them.
        add(_capsOffKey, "13,11,15,11");

        add(_acknowledgeKey, "17,11,19,11");

        // Windows OS has a facility to read the caps lock state, so update the keypad to reflect it
        if (OSType.WINDOWS.equals(getOSType()))
        {
            handleCapsLockDisplay();
        }
        else
        {
            // Outside Windows, _shifted is still false at this point, so the initial display shows
            // the caps-off key and hides the caps key.
            _capsOffKey.getMenuKey().setVisible(!_shifted);
            _capsKey.getMenuKey().setVisible(_shifted);
        }
    }

    /**
     * If OS is windows then handle detection of caps lock and
     * the displaying of the system caps lock state
     */
    public final void handleCapsLockDisplay()
    {
        // Only Windows re-reads the OS state. On Linux this just redraws from _shifted, so a
        // physical caps lock press does not change the Linux state.
        if (OSType.WINDOWS.equals(getOSType()))
        {
            _shifted = isCapsLock();
        }
        _capsOffKey.getMenuKey().setVisible(!_shifted);
        _capsKey.getMenuKey().setVisible(_shifted);
    }

    /**
     * add - convenience method to install the menu key and
     *       action listener
     * @param argKey - The menu key to add to action listener
     * @param argConstraint - constraint to determin the layout position
     * of the menu key on screen
     */
    private void add(MenuKey argKey, String argConstraint)
    {
        EnvButton button = argKey.getMenuKey();
        // Touch keys must not take focus, so the robot-generated key events still reach the
        // component that had focus before the click.
        button.setFocusable(false);
        add(button,argConstraint);
        // The same listener instance serves every key, so the robot and its shift handling are
        // shared by all buttons.
        button.addActionListener(_actionListener);
    }

    /**
     * getOSType - helper method - returns Linux on Linux systems, Windows otherwise.
     * @return - OSType
     */
    private OSType getOSType()
    {
        OSType returnType;
        // Every OS that is not Linux is treated as Windows, so Windows-only calls such as the
        // Toolkit locking key state also run there.
        if(SystemUtils.IS_OS_LINUX )
        {
            returnType = OSType.LINUX;
            LOG.debug("OSType = Linux");
        }
        else
        {
            returnType = OSType.WINDOWS;
            LOG.debug("OSType = Windows");
        }
        return returnType;
    }

    /**
     * Does a test to see if the caps lock is enabled or not.
     * @return boolean
     */
    private boolean isCapsLock()
    {
        boolean returnState = false;

        if ( OSType.WINDOWS.equals(getOSType())) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // The locking key state is read from the OS instead of tracked, so a caps lock set
            // outside this panel is reflected too.
            returnState = toolkit.getLockingKeyState(KEYCODE_CAPS_LOCK);
        } else {
            // Default behavior for this is track internally.
            // AWT robot can't distinguish between key pressed with caps lock enabled, and caps lock key pressed.
            returnState = _shifted;
        }

        return returnState;
    }


    /**
     * Returns false for digits and the listed punctuation and true for everything else, letters
     * included. The match relies on the text KeyEvent.getKeyText gives each key code, upper-cased,
     * so it only holds while that text matches these names.
     */
    private boolean isLinuxUnlockedKey(int argKeyCode)
    {
        // Linux exception.  If capslock is pressed, Linux also needs the alphabet keys set to UPPERCASE, as Windows does
        String key = KeyEvent.getKeyText(argKeyCode).toUpperCase();

        // no caps lock override for numeric keys on linux.
        switch (key)
        {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
            case "0":
            case "MINUS":
            case "EQUALS":
            case "PERIOD":
            case "COMMA":
            case "SEMICOLON":
                return false;
            default:
                return true;
        }
    }

    /**
     * ActionListenerImplementation - private class
     * implements the action required when the menu keys are clicked
     *
     */
    private final class ActionListenerImplementation implements ActionListener
    {
        // private instance of the Robot
        private Robot _robot = null;

        /**
         *
         * ActionListenerImplementation - constructor
         * to create the instance of the Robot
         */
        private ActionListenerImplementation()
        {
            try
            {
                // If the robot cannot be created, _robot stays null. Every key action then throws
                // a NullPointerException, which the catch in actionPerformed logs.
                _robot = new Robot();
            }
            catch (AWTException e)
            {
                LOG.error("Error in Touchscreen key Robot", e);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            LOG.debug("Touchscreen Robot Keypressed - {}", e);

            try
            {
                // A null action command also throws here and is logged below. Commands not listed
                // fall to the default case and send nothing.
                switch (e.getActionCommand().toUpperCase())	{

                    // Send events for the alpha characters
                    case "VK_A": robotKeyPress(KeyEvent.VK_A, true); break;
                    case "VK_B": robotKeyPress(KeyEvent.VK_B, true); break;
                    case "VK_C": robotKeyPress(KeyEvent.VK_C, true); break;
                    case "VK_D": robotKeyPress(KeyEvent.VK_D, true); break;
                    case "VK_E": robotKeyPress(KeyEvent.VK_E, true); break;
                    case "VK_F": robotKeyPress(KeyEvent.VK_F, true); break;
                    case "VK_G": robotKeyPress(KeyEvent.VK_G, true); break;
                    case "VK_H": robotKeyPress(KeyEvent.VK_H, true); break;
                    case "VK_I": robotKeyPress(KeyEvent.VK_I, true); break;
                    case "VK_J": robotKeyPress(KeyEvent.VK_J, true); break;
                    case "VK_K": robotKeyPress(KeyEvent.VK_K, true); break;
                    case "VK_L": robotKeyPress(KeyEvent.VK_L, true); break;
                    case "VK_M": robotKeyPress(KeyEvent.VK_M, true); break;
                    case "VK_N": robotKeyPress(KeyEvent.VK_N, true); break;
                    case "VK_O": robotKeyPress(KeyEvent.VK_O, true); break;
                    case "VK_P": robotKeyPress(KeyEvent.VK_P, true); break;
                    case "VK_Q": robotKeyPress(KeyEvent.VK_Q, true); break;
                    case "VK_R": robotKeyPress(KeyEvent.VK_R, true); break;
                    case "VK_S": robotKeyPress(KeyEvent.VK_S, true); break;
                    case "VK_T": robotKeyPress(KeyEvent.VK_T, true); break;
                    case "VK_U": robotKeyPress(KeyEvent.VK_U, true); break;
                    case "VK_V": robotKeyPress(KeyEvent.VK_V, true); break;
                    case "VK_W": robotKeyPress(KeyEvent.VK_W, true); break;
                    case "VK_X": robotKeyPress(KeyEvent.VK_X, true); break;
                    case "VK_Y": robotKeyPress(KeyEvent.VK_Y, true); break;
                    case "VK_Z": robotKeyPress(KeyEvent.VK_Z, true); break;

                    // Send events for numeric characters
                    case "VK_1": robotKeyPress(KeyEvent.VK_1, true); break;
                    case "VK_2": robotKeyPress(KeyEvent.VK_2, true); break;
                    case "VK_3": robotKeyPress(KeyEvent.VK_3, true); break;
                    case "VK_4": robotKeyPress(KeyEvent.VK_4, true); break;
                    case "VK_5": robotKeyPress(KeyEvent.VK_5, true); break;
                    case "VK_6": robotKeyPress(KeyEvent.VK_6, true); break;
                    case "VK_7": robotKeyPress(KeyEvent.VK_7, true); break;
                    case "VK_8": robotKeyPress(KeyEvent.VK_8, true); break;
                    case "VK_9": robotKeyPress(KeyEvent.VK_9, true); break;
                    case "VK_0": robotKeyPress(KeyEvent.VK_0, true); break;

                    // Send event for the dialog acknowledge button
                    case "DIALOG_ACKNOWLEDGE": robotKeyPress(KeyEvent.VK_ENTER,false); break;

                    // Send the event for the dialog cancel  button
                    case "DIALOG_CANCEL": robotKeyPress(KeyEvent.VK_ESCAPE,false); break;

                    // Send event for the space bar
                    case "VK_SPACE":  robotKeyPress(KeyEvent.VK_SPACE,false); break;

                    // Keys above the numeric characters
                    case "VK_UNDERSCORE": _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_MINUS,false); break; //  _
                    case "VK_MINUS"  : robotKeyPress(KeyEvent.VK_MINUS,true); break; // -
                    case "VK_SEMICOLON": robotKeyPress(KeyEvent.VK_SEMICOLON,true); break; //  ;
                    // Shift is pressed before the semicolon is sent, which gives ':'. Passing true
                    // adds no second shift: on Windows applicable keys are never forced, and on
                    // Linux semicolon is excluded by isLinuxUnlockedKey.
                    case "VK_COLON": _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_SEMICOLON,true); break; //  :

                    case "VK_PLUS"    : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_EQUALS,false); break; //  +
                    case "VK_EQUALS"  : robotKeyPress(KeyEvent.VK_EQUALS,true); break; // =

                    // Shifted symbols press shift here and pass false, so caps lock never adds or
                    // removes shift for them. The release in the send methods lifts this shift.
                    case "VK_EXCLAMATION_MARK" : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_1,false); break; //  !
                    case "VK_AT"        : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_2,false); break; // @
                    case "VK_NUMBER_SIGN": _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_3,false); break; // #
                    case "VK_DOLLAR"    : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_4,false); break; // $
                    case "VK_PERCENT"   : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_5,false); break; // %
                    case "VK_AMPERSAND" : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_7,false); break; // &
                    case "VK_ASTERISK"  : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_8,false); break; // *

                    // keys on the bottom row
                    case "VK_PERIOD": robotKeyPress(KeyEvent.VK_PERIOD,true); break; // .
                    case "VK_COMMA" : robotKeyPress(KeyEvent.VK_COMMA,true); break; // ,

                    // page keys send shifted back space and delete
                    case "VK_PAGE_DOWN" : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_BACK_SPACE,false); break;
                    case "VK_PAGE_UP" : _robot.keyPress(KeyEvent.VK_SHIFT); robotKeyPress(KeyEvent.VK_DELETE,false); break;

                    // toggle caps lock shift state
                    case "VK_CAPS_LOCK":

                        // _shifted is the only caps lock state on Linux. On Windows it is set here
                        // to the opposite of the OS state and re-read by handleCapsLockDisplay.
                        _shifted = !isCapsLock();

                        if (getOSType() != OSType.LINUX) {
                            // Toggle caps lock key state in windows mode
                            Toolkit toolkit = Toolkit.getDefaultToolkit();
                            // This makes the OS caps lock follow the touch key, so isCapsLock
                            // reads back the new state. If setLockingKeyState throws, the catch
                            // below logs it after _shifted has already flipped.
                            toolkit.setLockingKeyState(KEYCODE_CAPS_LOCK, _shifted);
                        }
                        handleCapsLockDisplay();
                        break;

                    default:
                        break;
                }
            }
            catch (Exception ex)
            {
                // Any failure while sending a key is logged and swallowed, so one failed key press
                // does not stop later clicks.
                LOG.error("Error Exception in Robot key simulation (TouchkeyPanel)", ex);
            }
        }

        /**
         * linuxRobotKeyPress  - generates robot key presses, for forced capitalization of alpha characters.
         *
         * @param argKey Key dispatched via java.awt.Robot
         * @param argCapsLockApplicable Is this key potentially effected by caps lock.
         *
         * Shift is forced down on Linux when caps lock is active, as the caps lock state is tracked internally.
         */
        private void linuxRobotKeyPress(int argKey, boolean argCapsLockApplicable) {

            // shift down if caps lock, and this in potentially an alphabet key
            if (isCapsLock() && argCapsLockApplicable && isLinuxUnlockedKey(argKey)) {
                // Linux keeps no OS caps lock state here, so upper case comes from holding shift.
                // Digits and the punctuation listed in isLinuxUnlockedKey are left unshifted so
                // that caps lock does not turn 1 into ! or ; into :.
                _robot.keyPress(KeyEvent.VK_SHIFT);
            }

            // Linux send key
            // release again
            _robot.keyPress(argKey);
            _robot.keyRelease(argKey);
            // Always releases shift, even when it was never pressed, because callers such as the
            // VK_COLON or VK_AT cases press shift themselves and rely on this release. Every key
            // path must end here or shift stays held.
            _robot.keyRelease(KeyEvent.VK_SHIFT);
        }

        /**
         * robotKeyPress  - presses and releases the given robot key.
         *
         * @param argKey Key dispatched via java.awt.Robot
         * @param argCapsLockApplicable Is this key potentially effected by caps lock.
         */
        private void robotKeyPress(int argKey, boolean argCapsLockApplicable) {

            // Windows lets the OS caps lock decide the case of applicable keys. Linux has shift
            // added by hand for letters.
            if ( getOSType().equals(OSType.WINDOWS)) {

                winRobotKeyPress(argKey, argCapsLockApplicable);

            } else {

                linuxRobotKeyPress(argKey, argCapsLockApplicable);

            }

        }

        /**
         * winRobotKeyPress  - generates robot key presses on Windows platform.
         *
         * @param argKey Key dispatched via java.awt.Robot
         * @param argCapsLockApplicable Is this key potentially effected by caps lock.
         *
         * Used to "force shift" for keys not affected by caps lock while the caps lock is on.
         */
        private void winRobotKeyPress(int argKey, boolean argCapsLockApplicable) {

            // Force shift for keys not affected by caps lock while caps lock is on.
            if (!argCapsLockApplicable && isCapsLock()) {

                // With caps lock on, keys passed as not caps-lock-applicable (Enter, Escape, Space
                // and the shifted symbols) are sent with shift held. The single release below
                // covers this press and any press made by the caller.
                _robot.keyPress(KeyEvent.VK_SHIFT);
            }

            // Send key
            // release again
            _robot.keyPress(argKey);
            _robot.keyRelease(argKey);
            _robot.keyRelease(KeyEvent.VK_SHIFT);
        }
    }
}
