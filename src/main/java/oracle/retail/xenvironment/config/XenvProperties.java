package oracle.retail.xenvironment.config;

import dtv.util.ResourceUtils;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.net.InetUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.retail.xenvironment.XenvRole;
import oracle.retail.xenvironment.XenvType;
import oracle.retail.xenvironment.action.ActionDescriptor;
import oracle.retail.xenvironment.action.ActionType;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xstore.jna.NativeApiHelper;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility to abstract properties file handling.
 */
public class XenvProperties extends AbstractConfigSet {

    private static final Logger LOG = LogManager.getLogger(XenvProperties.class);

    private final Map<XenvConfigKey<?>, String> _properties;

    private int _leadFileserverPort;

    /**
     * Prefers the native host name and falls back to the local host name from InetUtils when the
     * native call returns null or an empty string.
     */
    public static String getHostName() {
        String fqdn = NativeApiHelper.getInstance().getHostname();
        if (StringUtils.isEmpty(fqdn)) {
            return InetUtils.getLocalHostName();
        }
        return fqdn;
    }

    /**
     * Returns the string representation of a {@link ActionType}. For unknown types, it returns an empty
     * {@link String}.
     *
     * @param argActionType
     *            Type of the action, atom, chain or alias
     * @return String representation of the ActionType
     */
    private static String getActionTypeName(ActionType argActionType) {
        switch (argActionType) {
        case ATOM:
            return "atom";
        case CHAIN:
            return "chain";
        case ALIAS:
            return "alias";
        default:
            return "";
        }
    }

    /**
     * A missing file gives the default without reading anything, as does a file that lacks the
     * property.
     */
    private static String getPropertyValue(String argProperty, File argFile, String argDefault)
            throws IOException {
        if (!argFile.exists()) {
            return argDefault;
        }
        PropertiesConfiguration props = XenvFileUtils.loadProperties(argFile);
        return props.getString(argProperty, argDefault);
    }

    /**
     * Loads the raw properties from the given list of property files. The order of files in the list matters because subsequent
     * files override values found in previous files.
     *
     * @param argPropertiesFiles
     *            List of properties file search paths
     * @return A map of properties in raw form
     */
    private static Map<String, String> loadRawProperties(List<String> argPropertiesFiles) {
        // Files are applied in list order into one map, so a key in a later file overwrites the
        // same key from an earlier one. A file that yields no properties is skipped.
        Map<String, String> rawProperties = new HashMap<>();
        for (String fileName : argPropertiesFiles) {
            Properties moreProps = ResourceUtils.getProperties(fileName);
            if (moreProps != null) {
                for (Entry<Object, Object> entry : moreProps.entrySet()) {
                    // Failures are caught per entry, so one bad entry doesn't drop the rest of the
                    // file. Only the key is logged.
                    try {
                        rawProperties.put(entry.getKey().toString(), entry.getValue().toString());
                    } catch (Exception ex) {
                        //Don't log the value, as it may contain sensitive data such as a password
                        LOG.error(() -> "CAUGHT EXCEPTION with " + entry.getKey(), ex);

                    }
                }
            }
        }
        return rawProperties;
    }

    /**
     * Translate the raw properties into properties that are usable. This includes the following:
     * <ul>
     * <li>Filter properties to only include those which apply to the current platform, role and type</li>
     * <li>Remove the prefix from keys which correspond to XenvConfigKeys</li>
     * </ul>
     *
     * @param rawProperties
     *            The map of raw properties which should be translated
     */
    private static Map<XenvConfigKey<?>, String> translateProperties(Map<String, String> rawProperties) {
        // Holds key names already filled by a prefixed entry, so that a plain entry for the same
        // name reached later is skipped. HashMap order is unspecified, so a plain entry reached
        // earlier is only replaced by the later put.
        Set<String> overriddenKeys = new HashSet<>();

        // Role and type come from the unprefixed raw entries. When either is absent, no entry with
        // that kind of prefix matches.
        String osName = System.getProperty("os.name");
        String role = rawProperties.get("environment.role");
        String type = rawProperties.get("environment.type");

        // Parse basic properties
        Map<XenvConfigKey<?>, String> finalProperties = new HashMap<>();
        // Only one prefix is stripped, checked in the order platform, role, type. For example
        // "windows.lead.x" becomes the key "lead.x" on Windows. It is never reduced to "x".
        for (Entry<String, String> e : rawProperties.entrySet()) {
            // Ignore entries with key names that have already been successfully translated
            // - this is to keep overridden properties out of the final map.
            if (!overriddenKeys.contains(e.getKey())) {
                XenvConfigKey<?> key = null;

                // Match properties per platform
                if (StringUtils.startsWith(e.getKey(), "windows.")) {
                    if (StringUtils.startsWith(osName, "Windows")) {
                        key = XenvConfigKey.valueOf(e.getKey().substring("windows.".length()));
                    }
                } else if (StringUtils.startsWith(e.getKey(), "linux.")) {
                    // Mac hosts take the "linux." properties.
                    if (StringUtils.startsWith(osName, "Linux") || StringUtils.startsWith(osName, "Mac")) {
                        key = XenvConfigKey.valueOf(e.getKey().substring("linux.".length()));
                    }
                }

                // Match properties per role
                else if (StringUtils.startsWith(e.getKey(), XenvRole.lead.name() + ".")) {
                    if (XenvRole.lead.name().equals(role)) {
                        key = XenvConfigKey.valueOf(e.getKey().substring((XenvRole.lead.name() + ".").length()));
                    }
                } else if (StringUtils.startsWith(e.getKey(), XenvRole.nonlead.name() + ".")) {
                    if (XenvRole.nonlead.name().equals(role)) {
                        key = XenvConfigKey.valueOf(e.getKey().substring((XenvRole.nonlead.name() + ".").length()));
                    }
                }

                // Match properties per type
                else if (StringUtils.startsWith(e.getKey(), XenvType.xfr.name() + ".")) {
                    if (XenvType.xfr.name().equals(type)) {
                        key = XenvConfigKey.valueOf(e.getKey().substring((XenvType.xfr.name() + ".").length()));
                    }
                } else if (StringUtils.startsWith(e.getKey(), XenvType.thin.name() + ".")) {
                    if (XenvType.thin.name().equals(type)) {
                        key = XenvConfigKey.valueOf(e.getKey().substring((XenvType.thin.name() + ".").length()));
                    }
                } else {
                    key = XenvConfigKey.valueOf(e.getKey());
                }

                // A null key means the prefix was for another platform, role or type, so the entry
                // is dropped.
                if (key != null) {
                    // If the key name is different from the raw string, then this property
                    // was prefixed. Track the key that it overrides so that there is only one
                    // value per property.
                    String keyName = key.getName();
                    if (!keyName.equals(e.getKey())) {
                        LOG.trace(() -> e.getKey() + " overrides " + keyName);
                        overriddenKeys.add(keyName);
                    }
                    // Important! Place the *raw* value into the final map, this should get
                    // substituted later.
                    finalProperties.put(key, e.getValue());
                }
            } else {
                LOG.trace(() -> "IGNORING KEY " + e.getKey());
            }
        }

        return finalProperties;
    }

    /**
     * Constructor
     *
     * @param argPropertiesFiles
     *            List of data files (relative paths) to be used for the properties set, in override order
     */
    public XenvProperties(List<String> argPropertiesFiles) {
        LOG.info("Initializing configs...");

        Map<String, String> rawProperties = loadRawProperties(argPropertiesFiles);

        // The wrapper serializes single get, put and remove calls made by different threads.
        _properties = Collections.synchronizedMap(translateProperties(rawProperties));
    }

    /**
     * Creates a hash map of parameters to be served to the Atoms and Chains by combining the properties of the action and their
     * corresponding message fields.
     *
     * Note: The properties should contain properties in the standard format {atom|chain}.{action_name}.{property_name}
     *
     * @param argAction
     *            Action whose parameter map to be created
     * @return A map of parameters to be served to the action
     */
    public Map<String, String> createParameterMap(ActionDescriptor argAction) {
        return createParameterMap(argAction, Collections.emptyMap());
    }

    /**
     * Creates a hash map of parameters to be served to the Atoms and Chains by combining the properties of the action and their
     * corresponding message fields.
     *
     * Note: The properties should contain properties in the standard format {atom|chain}.{action_name}.{property_name}
     *
     * @param argAction
     *            Action whose parameter map to be created
     * @param argMessageFieldValueMap
     *            Override parameters
     * @return A map of parameters to be served to the action
     */
    public Map<String, String> createParameterMap(ActionDescriptor argAction, Map<String, String> argMessageFieldValueMap) {
        // Create the prefix for action's properties
        String prefix = getActionTypeName(argAction.getType()) + "." + argAction.getName() + ".";

        // Extract the properties of the action with the prefix, stripping the prefix from their names
        Map<String, String> combinedParameterMap;
        synchronized (_properties) {
            combinedParameterMap = _properties.entrySet().stream()
                    .filter(e -> e.getKey().getName().startsWith(prefix))
                    .collect(Collectors.toMap(e -> e.getKey().getName().substring(prefix.length()), Entry::getValue));
        }

        // Combine these with message fields of the action
        // Order matters: message fields override properties
        combinedParameterMap.putAll(argMessageFieldValueMap);
        // Do property replacement
        for (Entry<String, String> element : combinedParameterMap.entrySet()) {
            String newValue = performPropertySubstitution(element.getValue());
            element.setValue(newValue);
        }

        return combinedParameterMap;
    }

    /**
     * Delete XenvConfigKey from Local Config Update Properties
     *
     * @param argPropertyKey
     *            The XenvConfigKey to delete
     */
    public void deleteLocalProperty(XenvConfigKey<?> argPropertyKey) throws IOException {
        // The file is rewritten even when the key is not in it. The key is then removed from
        // memory entirely, including any value that came from other files.
        LOG.debug(() -> "Deleting local property key: " + argPropertyKey);

        PropertiesConfiguration localProps = readLocalProperties();
        localProps.clearProperty(argPropertyKey.getName());
        XenvFileUtils.writeProperties(getLocalConfigUpdatePropertiesFile(), localProps);
        _properties.remove(argPropertyKey);
    }

    /**
     * Perform a function on the properties, in key order.
     *
     * @param argAction
     */
    public void forEach(BiConsumer<XenvConfigKey<?>, String> argAction) {
        // Sorting by key gives a stable order. A HashMap-backed map has no iteration order of its
        // own.
        synchronized (_properties) {
            _properties.entrySet().stream()
                    .sorted(Entry.comparingByKey())
                    .forEachOrdered(e -> argAction.accept(e.getKey(), e.getValue()));
        }
    }

    /**
     * Returns an environment variable expanded by type and name
     * <ul>
     * <li>e:datetime {@link SimpleDateFormat} yyyyMMddHHmmss</li>
     * <li>e:utcdatetime {@link SimpleDateFormat} yyyyMMddHHmmss in UTC time</li>
     * <li>e:hostname {@link #getHostName()}</li>
     * <li>e:environment.dir.root</li>
     * <li>e:environment.lead.fileserver.port {@link #getLeadFileserverPort()}</li>
     * </ul>
     *
     * @param argVariableToExpand
     * @return
     */
    public String getEnvironmentProperty(String argVariableToExpand) {
        switch (argVariableToExpand) {
        case "datetime":
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
            // The result is 14 digits in the JVM's default time zone.
            return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        case "utcdatetime":
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date());
        case "hostname":
            return getHostName();
        case "environment.dir.root":
            // Backslashes become forward slashes, so C:\xstore is returned as C:/xstore.
            return FilenameUtils.separatorsToUnix(System.getProperty("user.dir"));
        case "environment.lead.fileserver.port":
            return String.valueOf(getLeadFileserverPort());
        case "ipcuser":
            return SecretKeyCipherManager.getInstance().getClientCode();
        case "user.home":
            return FilenameUtils.separatorsToUnix(System.getProperty("user.home"));
        default:
            if (argVariableToExpand.startsWith("env.")) {
                // Returns null when the environment variable is unset, unlike the empty-string
                // default below. The same holds for the three location names, which are matched
                // ignoring case.
                return System.getenv(argVariableToExpand.substring("env.".length()));
            } else if ("terminalNumber".equalsIgnoreCase(argVariableToExpand)) {
                return System.getProperty("dtv.location.terminalNumber");
            } else if ("storeNumber".equalsIgnoreCase(argVariableToExpand)) {
                return System.getProperty("dtv.location.storeNumber");
            } else if ("organizationId".equalsIgnoreCase(argVariableToExpand)) {
                return System.getProperty("dtv.location.organizationId");
            }
            return System.getProperty(argVariableToExpand, "");
        }
    }

    /**
     * Get the running Lead File Server Port
     *
     * @return
     */
    public int getLeadFileserverPort() {
        return _leadFileserverPort;
    }

    /**
     * Returns the file for the "local configuration/properties updates".
     *
     * @return The local configuration/properties file
     */
    public File getLocalConfigUpdatePropertiesFile() {
        // Resolved relative to the "dir.data.environment" setting each time it is called.
        return new File(get("dir.data.environment"), "cust_config/version1/local_configupdate.properties");
    }

    /**
     * Get the names of the properties as a set
     *
     * @return The name of the properties present
     */
    public Set<XenvConfigKey<?>> getPropertyNames() {
        // This is a live view of the key set, so later puts and removes show through it.
        return _properties.keySet();
    }

    /**
     * Examines the given value for property references of the format "%{x:envname or sysproperty}". If found, it establishes the
     * value of the property referenced and then inserts that value in place of the reference.
     *
     * @param argPropertyValue
     *            Value of the property to perform substitution on
     * @return String resolved with values
     */
    public String performPropertySubstitution(String argPropertyValue) {
        if (null == argPropertyValue) {
            return null;
        }

        // The pattern is non-greedy, so "%{a:x}/%{b:y}" yields two references rather than one.
        Pattern pattern = Pattern.compile("%\\{.*?\\}");
        StringBuffer output = new StringBuffer();

        Matcher matcher = pattern.matcher(argPropertyValue);

        while (matcher.find()) {
            String filteredString = matcher.group().replaceAll("%\\{(.*?)\\}", "$1");

            // x: and e: starts at beginning of param
            int idx = filteredString.indexOf(':');
            String type = filteredString.substring(0, idx);
            String property = filteredString.substring(idx + 1, filteredString.length());

            String rep;
            if ("e".equals(type)) {
                // One type of property is the property of the environment (Example: %{e:user.home})
                rep = getEnvironmentProperty(property);
            } else if ("x".equals(type)) {
                // One type of property is the property of the running xstore.
                rep = getXstoreProperty(property);
            } else {
                // Otherwise, most properties are defined by the standard property loaders
                // if not present, the system property is checked and then assumed empty.
                String repFromRegularProps = _properties.get(XenvConfigKey.valueOf(property));
                rep = (null == repFromRegularProps) ? System.getProperty(property) : repFromRegularProps;

                // If the replacement is still null, the property is not defined anywhere
                if (null == rep) {
                    LOG.error(() -> "Property '" + property + "' is not defined.");
                    rep = "";
                }
                // resolve nested references within the value
                else if (rep.matches(".*%\\{.*?\\}.*")) {
                    // Only values from this branch are scanned again. Results from "e" and "x" are
                    // inserted as they are.
                    rep = performPropertySubstitution(rep);
                }
            }

            // Resolve paths that are intended to be well-formed
            if ("p".equals(type)) {
                File f = new File(rep);
                try {
                    // A "p" reference gets the canonical path of the looked-up value, with ".."
                    // and "." resolved.
                    rep = f.getCanonicalPath();
                } catch (IOException ex) {
                    // On exception, fall back to the normalized looked-up value
                    rep = StringUtils.defaultString(FilenameUtils.normalize(rep), rep);
                }
            }

            // quoteReplacement keeps any '$' or '\' in the value literal instead of being read as
            // group references.
            matcher.appendReplacement(output, Matcher.quoteReplacement(rep));
        }
        // Copies the text after the last reference, or the whole value when there was none.
        matcher.appendTail(output);
        return output.toString();
    }

    /**
     * Reads local properties file and converts it to {@link PropertiesConfiguration} object
     *
     * @return the local properties file with {@link PropertiesConfiguration} type
     * @throws IOException
     */
    public PropertiesConfiguration readLocalProperties() throws IOException {
        return XenvFileUtils.loadProperties(getLocalConfigUpdatePropertiesFile());
    }

    /**
     * Reloads the local property overrides present in this object.
     */
    public void reloadLocalProperties() {
        // Loads only the "local" resource. putAll keeps keys that are no longer in the file. Role
        // and type prefixes there match only if that same file sets environment.role or
        // environment.type.
        _properties.putAll(translateProperties(loadRawProperties(Arrays.asList("local"))));
    }

    /**
     * Remove XenvConfigKey from Local Config Update Properties
     *
     * @param argPropertyKey
     *            The XenvConfigKey to remove
     * @return boolean true if the key is removed successfully
     */
    public boolean removeLocalProperty(XenvConfigKey<?> argPropertyKey) throws IOException {
        PropertiesConfiguration localProps = readLocalProperties();

        // Returns false without writing when the key is not in the local file.
        if (localProps.containsKey(argPropertyKey.getName())) {
            localProps.clearProperty(argPropertyKey.getName());
            XenvFileUtils.writeProperties(getLocalConfigUpdatePropertiesFile(), localProps);
            _properties.remove(argPropertyKey);

            return true;
        }

        return false;
    }

    /**
     * Sets the port of the lead fileserver to be used.
     *
     * @param argLeadFileserverPort
     *            The field to set.
     */
    public void setLeadFileserverPort(int argLeadFileserverPort) {
        _leadFileserverPort = argLeadFileserverPort;
    }

    /**
     * Set properties map in Local Config Updates Properties file
     *
     * @param argProperties
     *            The properties map to update
     * @return true only when any change happens on the existing values
     * @throws IOException
     *             if error occurs while saving Local Config Updates Properties file
     */
    public boolean setLocalProperties(Map<XenvConfigKey<?>, String> argProperties) throws IOException {
        PropertiesConfiguration localProps = readLocalProperties();
        int numberOfChanges = 0;

        for (Entry<XenvConfigKey<?>, String> entry : argProperties.entrySet()) {
            XenvConfigKey<?> key = entry.getKey();
            String value = entry.getValue();
            // A null value is stored as an empty string.
            if (value == null) {
                value = "";
            }

            value = key.encode(value);

            // Set the property and ensure the change can be made in the system too.
            String name = key.getName();
            // A change is counted for a new key, or when the stored value differs from the encoded
            // one. Rewriting an identical value does not count.
            if (!localProps.containsKey(name)) {
                numberOfChanges++;
            } else if ((localProps.getProperty(name) != null) && !localProps.getProperty(name).equals(value)) {
                numberOfChanges++;
            }

            localProps.setProperty(name, value);
            // Also set as a system property, so the system-property fallback used in substitution
            // sees the new value.
            System.setProperty(name, value);
            _properties.put(key, value);
        }

        // The file is written once, after all entries. If writing throws, the system property and
        // in-memory updates made above remain.
        XenvFileUtils.writeProperties(getLocalConfigUpdatePropertiesFile(), localProps);

        return numberOfChanges > 0;
    }

    /**
     * Set a property in the Local Config Updates Properties file
     *
     * @param argPropertyKey
     *            {@link XenvConfigKey} name of property to set
     * @param argPropertyValue
     *            New value of the property
     * @throws IOException
     *             if error occurs while saving Local Config Updates Properties file
     */
    public void setLocalProperty(XenvConfigKey<?> argPropertyKey, String argPropertyValue) throws IOException {
        setLocalProperties(Collections.singletonMap(argPropertyKey, argPropertyValue));
    }

    /**
     * Return a stream of entries for this object. The values have not run through property substitution.
     *
     * @return
     */
    public Stream<Entry<String, String>> stringKeyStream() {
        // No order is applied, unlike forEach.
        return _properties.entrySet().stream()
                .map(e -> new SimpleEntry<>(e.getKey().getName(), e.getValue()));
    }

    @Override
    protected String getImpl(String argSetting) {
        // An unknown setting returns null. Substitution runs on every read, so time and host
        // references reflect the moment of the call.
        String raw = _properties.get(XenvConfigKey.valueOf(argSetting));
        return performPropertySubstitution(raw);
    }

    private String getXstoreProperty(String argProperty) {
        try {
            // Look in xstore properties first
            File dir = XenvFileUtils.toCanonicalFile(getImpl("dir.data.xstore"));
            File xstoreProps = new File(dir, "xstore.properties");
            LOG.info("Reading property [" + argProperty + "] from Xstore properties [" + xstoreProps.getAbsolutePath() + "]");
            // A null default makes a missing key detectable, so the installx file can be tried
            // next.
            String raw = getPropertyValue(argProperty, new File(dir, "xstore.properties"), null);

            // Fall back to the installx properties if not found in Xstore properties.
            if (null == raw) {
                File xstoreUpdatesDir = XenvFileUtils.toCanonicalFile(getImpl("xstore.updates.dir"));
                File installxProps = new File(xstoreUpdatesDir, "installx.install.properties");
                LOG.info("Not found in Xstore properties, trying [" + installxProps.getAbsolutePath() + "]");
                // The "" default means decryption always gets a non-null value on this path.
                raw = getPropertyValue(argProperty, installxProps, "");
            }
            return DtvDecrypter.getInstance("config").decryptIfEncrypted(raw);
        } catch (Exception ex) {
            // Any failure, including a failed lookup of the two directory settings, is logged and
            // yields an empty string.
            LOG.catching(ex);
            return "";
        }
    }
}
