/*
 * Typed configuration keys: each key pairs a setting name with a value class and registers itself
 * by name in a static map during construction. Subclasses turn raw strings into the key's type
 * through parse and encode. The constants below are built during class initialization, so they are
 * in the map before valueOf is reached. Equality, hashing, ordering and toString all use only the
 * name.
 */
package oracle.retail.xenvironment.config;

import java.util.HashMap;
import java.util.Map;

/**
 * An setting key (name) that knows an associated type, allowing conversion
 *
 * <p>
 * Also indexes <em>all</em> known keys so lookups from string are efficiently and easily performed
 * </p>
 */
public abstract class XenvConfigKey<T> implements Comparable<XenvConfigKey<?>> {

    public static final XenvIntConfigKey XADMIN_DEPLOYMENT_RETRY_INTERVAL =
            new XenvIntConfigKey("xadmin.deployment.retry_interval");

    public static final XenvEncryptedConfigKey XENVIRONMENT_KEYSTORE_PASSWORD =
            new XenvEncryptedConfigKey("security.engine.keystore.password");

    public static final XenvStringConfigKey XENVIRONMENT_POLLING_UPLOAD_URL =
            new XenvStringConfigKey("environment.polling.upload.url");

    public static final XenvEncryptedConfigKey XADMIN_DEPLOYMENT_DOWNLOAD_USERNAME =
            new XenvEncryptedConfigKey("xadmin.deployment.download_username");

    public static final XenvEncryptedConfigKey XADMIN_DEPLOYMENT_DOWNLOAD_PASSWORD =
            new XenvEncryptedConfigKey("xadmin.deployment.download_password");

    public static final XenvStringConfigKey XADMIN_DEPLOYMENT_DOWNLOAD_URL =
            new XenvStringConfigKey("xadmin.deployment.download_url");

    public static final XenvStringConfigKey XADMIN_DEPLOYMENT_RETRIES =
            new XenvStringConfigKey("xadmin.deployment.retries");

    public static final XenvStringConfigKey XADMIN_DEPLOYMENT_TIMEOUT =
            new XenvStringConfigKey("xadmin.deployment.timeout");

    /**
     * Plain string names kept beside the typed constants below, which reuse them so that both
     * refer to the same setting.
     */
    public static final String XSTORE_LOCAL_DATASOURCE_URL_KEY = "xstore.datasource.local.url";

    public static final String XSTORE_LOCAL_DATASOURCE_USERNAME_KEY = "xstore.datasource.local.username";

    public static final String XSTORE_LOCAL_DATASOURCE_PASSWORD_KEY = "xstore.datasource.local.password";

    public static final XenvStringConfigKey XSTORE_LOCAL_DATASOURCE_URL =
            new XenvStringConfigKey(XSTORE_LOCAL_DATASOURCE_URL_KEY);

    public static final XenvEncryptedConfigKey XSTORE_LOCAL_DATASOURCE_USERNAME =
            new XenvEncryptedConfigKey(XSTORE_LOCAL_DATASOURCE_USERNAME_KEY);

    public static final XenvEncryptedConfigKey XSTORE_LOCAL_DATASOURCE_PASSWORD =
            new XenvEncryptedConfigKey(XSTORE_LOCAL_DATASOURCE_PASSWORD_KEY);

    /**
     * Interns an XenvConfigKey by looking up a key based on a string value
     */
    public static final XenvConfigKey<?> valueOf(final String argName) {
        // A null name yields null rather than a key.
        if (argName == null) {
            return null;
        }
        XenvConfigKey<?> found = values_.get(argName);
        // An unknown name falls back to a new string-typed key, so any non-null name gets a key;
        // for example, an unlisted "foo.bar" reads as plain text.
        if (found == null) {
            found = new XenvStringConfigKey(argName);
        }

        return found;
    }

    /**
     * Keyed by name; a later key with the same name replaces the earlier entry.
     */
    private static Map<String, XenvConfigKey<?>> values_;

    private final String _name;

    private final Class<T> _valueClass;

    /**
     * Creates a new instance.
     *
     * @param argName
     *            config name
     * @param argValueClass
     *            value type
     */
    protected XenvConfigKey(final String argName, Class<T> argValueClass) {
        _name = argName;
        _valueClass = argValueClass;

        // Created by the first constructor call, because the constants above run their
        // constructors during class initialization.
        if (values_ == null) {
            values_ = new HashMap<>();
        }
        values_.put(_name, this);
    }

    @Override
    public int compareTo(final XenvConfigKey<?> argOther) {
        return _name.compareTo(argOther._name);
    }

    /**
     * By default the value is returned unchanged; subclasses may transform it before it is stored.
     */
    public String encode(final String argValue) {
        return argValue;
    }

    @Override
    public boolean equals(Object o) {
        // Keys with the same name are equal even when their value classes differ, which matches
        // hashCode and compareTo.
        if (!(o instanceof XenvConfigKey)) {
            return false;
        }
        return getName()
                       .equals(((XenvConfigKey<?>)o).getName());
    }

    public String getName() {
        return _name;
    }

    public Class<T> getValueClass() {
        return _valueClass;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Receives the raw value; AbstractConfigSet passes the getImpl result straight through, and
     * that result may be null.
     */
    public abstract T parse(final String argValue);

    @Override
    public String toString() {
        return _name;
    }
}
