package oracle.retail.xenvironment.config;

import dtv.util.NumberUtils;
import dtv.util.config.ConfigException;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.EncString;
import dtv.util.crypto.IDtvDecrypter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * An easier-to-use way to get datum out of a collection of name-value pairs, {@link #getImpl}. This can handle more
 * advanced format datum such as arrays, maps, numbers, booleans and encrypted values. In the event that a setting is
 * not found, a default value will be used in some cases.
 */
public abstract class AbstractConfigSet {

    /**
     * Created lazily and shared; read it only through decrypter().
     */
    private IDtvDecrypter _decrypter;

    /**
     * Same as {@link #get} but reads the value as an array of {@link String}s.
     */
    public final String[] array(final String argSetting) {
        String value = getImpl(argSetting);
        if (StringUtils.isEmpty(value)) {
            return new String[0];
        }
        // Splits on single spaces only. "a  b" with two spaces yields an empty middle element, and
        // tabs are not separators.
        return value.split(" ");
    }

    /**
     * Ensures that no more than one of the given setting (system configuration) keys have a value.
     *
     * @param argSettings
     *            settings that should not both have a value (non-{@code null},
     *            non-blank) at the same time
     *
     * @throws ConfigException
     *             when more than one of the passed settings have values
     */
    public final void assertNotMoreThanOneSet(String... argSettings) {
        // Collects every set key before deciding, so the exception lists all conflicts, not just
        // the first two.
        List<String> conflictingSettings = new ArrayList<>();
        for (String setting : argSettings) {
            if (!StringUtils.isEmpty(get(setting))) {
                conflictingSettings.add(setting);
            }
        }
        // Zero or one set key passes, and so does an empty argument list.
        if (conflictingSettings.size() > 1) {
            throw new ConfigException(
                    "The following settings conflict with each other and only one may be set: " + conflictingSettings);
        }
    }

    /**
     * Validates that one or more of the given settings (system configuration) keys has a value.
     *
     * @param argSettings
     *            settings of which one must have a value (non-{@code null},
     *            non-blank)
     *
     * @throws ConfigException
     *             when none of the provided settings have values
     */
    public final void assertOneSet(String... argSettings) {
        // Returns at the first key with a value. With no arguments this always throws.
        for (String setting : argSettings) {
            if (!StringUtils.isEmpty(get(setting))) {
                return;
            }
        }
        throw new ConfigException("none of " + Arrays.toString(argSettings) + " are set");
    }

    /**
     * Verifies that a setting has a value.
     *
     * @param argSetting
     *            setting we expect to have a value
     *
     * @throws ConfigException
     *             when the value is blank
     */
    public final void assertSet(String argSetting) throws ConfigException {
        String value = get(argSetting);
        if (StringUtils.isEmpty(value)) {
            throw new ConfigException(argSetting + " not set");
        }
    }

    /**
     * Same as {@link #get} but reads the value as a {@link Boolean}. Defaults values to false.
     */
    public final boolean bool(String argSetting) {
        return bool(argSetting, () -> false);
    }

    /**
     * Same as {@link #get} but reads the value as a {@link Boolean}.
     */
    public final boolean bool(final String argSetting, final BooleanSupplier argDefault) {
        String value = getImpl(argSetting);
        if (value == null || value.length() == 0) {
            return argDefault.getAsBoolean();
        }
        // Any text other than "true" (case ignored) reads as false, with no parse error.
        return Boolean.parseBoolean(value);
    }

    /**
     * Gets a value and decrypts it, if its encrypted.
     */
    public final EncString decrypt(String argSetting) {
        String encrypted = get(argSetting);
        // Only null maps to a blank result; an empty string still goes to the decrypter.
        if (encrypted == null) {
            return EncString.blank();
        }
        byte[] bytes = decrypter().decryptToBytesIfEncrypted(encrypted);
        EncString results = EncString.valueOf(bytes);
        // Zeroes the decrypted bytes once the result is built, so the plaintext does not remain in
        // this array.
        if (bytes != null) {
            Arrays.fill(bytes, (byte)0);
        }
        return results;
    }

    /**
     * Gets a value as is, without any decryption.
     */
    public final String get(String argSetting) {
        return getImpl(argSetting);
    }

    /**
     * Same as {@link #get} but if the setting value is null, the default value, with possible dynamic values, is used
     * instead.
     */
    public final String get(String argSetting, Supplier<String> argDefault) {
        final String value = getImpl(argSetting);
        if (value == null || value.length() == 0) {
            // With a null supplier, a missing or empty value comes back as null.
            return argDefault == null ? null : argDefault.get();
        }

        return value;
    }

    /**
     * Fetches a value using the associated key's {@link XenvConfigKey#parse} method to convert it to the desired type.
     */
    public final <T> T get(final XenvConfigKey<T> argKey) {
        // parse receives null when the setting is absent, and each key type decides what that
        // means.
        return argKey.parse(getImpl(argKey.getName()));
    }

    /**
     * Same as {@link #get} but reads the value and splits it into a list by entry and then again by the '='. Each group
     * then becomes a map entry returned.
     */
    public final Map<String, String> getMap(final String argSetting) {
        String[] list = array(argSetting);
        Map<String, String> retMap = new HashMap<>();
        for (String item : list) {

            // An item needs exactly one '='. "a=b=c" throws, and so does "a=", because split drops
            // trailing empty strings. "=b" gives an empty key.
            String[] parts = item.split("=");
            if (parts.length != 2) {
                throw new IllegalArgumentException("unable to parse parse map entry '" + item + "' from the setting '"
                        + argSetting + "'='" + getImpl(argSetting) + "'");
            }

            // For duplicate keys the later entry wins.
            retMap.put(parts[0], parts[1]);
        }
        return retMap;
    }

    /**
     * Same as {@link #get} but reads the value as an {@link Integer}. Defaults to 0.
     */
    public final int integer(final String argSetting) {
        return integer(argSetting, () -> 0);
    }

    /**
     * Same as {@link #get} but reads the value as an {@link Integer}.
     */
    public final int integer(final String argSetting, final IntSupplier argDefault) {
        final String value = getImpl(argSetting);
        if (value == null || value.length() == 0) {
            return argDefault.getAsInt();
        }
        // Non-numeric text throws NumberFormatException rather than falling back to the default.
        return Integer.parseInt(value);
    }

    public final long longNumber(String argSetting) {
        return longNumber(argSetting, 0);
    }

    public final long longNumber(final String argSetting, long argDefault) {
        final String value = getImpl(argSetting);
        if (value == null || value.length() == 0) {
            return argDefault;
        }
        return Long.parseLong(value);
    }

    /**
     * Same as {@link #get} but reads the raw value as an number of seconds that is then converted to a {@link Integer}
     * milliseconds value. Defaults to 0.
     */
    public final int secondsToIntMillis(String argSetting) {
        return secondsToIntMillis(argSetting, () -> 0);
    }

    public final int secondsToIntMillis(final String argSetting, final IntSupplier argDefault) {
        // The default is in seconds as well, for example 90 becomes 90000 ms. Counts above
        // 2,147,483 seconds exceed the int range.
        long millis = secondsToMillis(argSetting, argDefault.getAsInt());
        return NumberUtils.intValueExact(millis);
    }

    /**
     * Same as {@link #get} but reads the raw value as an number of seconds that is then converted to a {@link Long}
     * milliseconds value. Defaults to 0.
     */
    public final long secondsToMillis(String argSetting) {
        return secondsToMillis(argSetting, 0);
    }

    public final long secondsToMillis(final String argSetting, long argDefault) {
        long rawSeconds = longNumber(argSetting, argDefault);
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing.
        return TimeUnit.SECONDS.toMillis(rawSeconds);
    }

    /**
     * Look up a value.
     *
     * @param argSetting
     *            setting to look up
     *
     * @return {@code null} if the setting is not found or the found value
     */
    protected abstract String getImpl(String argSetting);

    /**
     * Synchronized so that concurrent first calls create only one decrypter.
     */
    private synchronized IDtvDecrypter decrypter() {
        if (_decrypter == null) {
            _decrypter = DtvDecrypter.getInstance("config");
        }
        return _decrypter;
    }
}
