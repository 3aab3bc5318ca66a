/*
 * An integer-typed setting key that treats a null or empty value as a default, which is 0 unless
 * one is given.
 */
package oracle.retail.xenvironment.config;

public class XenvIntConfigKey extends XenvConfigKey<Integer> {

    XenvIntConfigKey(final String argName) {
        super(argName, Integer.class);
    }

    @Override
    public Integer parse(final String argValue) {
        return parseInt(argValue, 0);
    }

    public int parseInt(final String argValue) {
        return parseInt(argValue, 0);
    }

    public int parseInt(final String argValue, final int argDefault) {
        if (argValue == null || argValue.length() == 0) {
            return argDefault;
        }

        // Non-numeric text throws NumberFormatException instead of using the default; for example,
        // "30" gives 30.
        return Integer.parseInt(argValue);
    }
}
