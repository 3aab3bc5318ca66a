package oracle.retail.xenvironment.config;

/**
 * String configuration key whose value is used as-is.
 */
public class XenvStringConfigKey extends XenvConfigKey<String> {

    /**
     * Constructs a string configuration key.
     *
     * @param argName
     *            The name used to identify this configuration field.
     */
    public XenvStringConfigKey(String argName) {
        super(argName, String.class);
    }

    @Override
    public String parse(String argValue) {
        // The value is returned unchanged, and a null stays null.
        return argValue;
    }
}
