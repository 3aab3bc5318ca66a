package oracle.retail.xenvironment.generated.ui;

/**
 * The <code>hotKey</code> attribute of a menu key: no hot key, a hot key of the application window,
 * or a global hot key that works while the window has no focus.
 */
public enum HotKeyType {
    TRUE, FALSE, GLOBAL
}
