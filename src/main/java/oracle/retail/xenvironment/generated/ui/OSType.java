package oracle.retail.xenvironment.generated.ui;

/**
 * Operating systems an entry of a UI config applies to (the <code>osType</code> attribute). The
 * constant name is also the suffix of OS-specific property keys (<code>key.WINDOWS</code>).
 */
public enum OSType {
    ALL, WINDOWS, LINUX
}
