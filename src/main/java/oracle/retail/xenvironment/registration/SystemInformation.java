/*
 * Holds one system's registration details (ports, role, host identity, dates, disabled-component
 * flags and broadcast markers) and converts them between JSON and objects. Data comes in through
 * fromJson, or through fromIpc, which accepts Base64 or plain UTF-8 JSON. It goes out through
 * toString as indented JSON or through forIpc as compact JSON wrapped in Base64, and both writers
 * and fromIpc build their mapper from newObjectMapper. The broadcast marker list is never edited
 * in place; each change publishes a fresh unmodifiable copy. asEngineConnectInfo and
 * asFileServerConnectInfo expose the live fields as connection details that differ only in the
 * port they report.
 */
package oracle.retail.xenvironment.registration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import dtv.ipc.IHostConnectInfo;
import dtv.util.Base64;
import dtv.util.json.JSONHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

import oracle.retail.xenvironment.websocket.protocol.AbstractXenvWebSocketMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Pojo used to facilitate system registration.
 */
@JsonPropertyOrder(alphabetic = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public class SystemInformation extends AbstractXenvWebSocketMessage implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Returns a new instance of SystemInformation from the provided JSON.
     * 
     * @param argJson JSON
     * @return instance of SystemInformation
     */
    public static SystemInformation fromJson(final String argJson) {
        // Goes through the shared JSON helper rather than newObjectMapper, so its reader settings
        // are not the ones the IPC methods use.
        return JSONHelper.unmarshal(argJson, SystemInformation.class);
    }

    /**
     * Returns a new instance of SystemInformation from the provided Base64-encoded JSON.
     * 
     * @param argData JSON
     * @return instance of SystemInformation
     * @throws IOException to indicate json processing issue
     */
    static SystemInformation fromIpc(String argData) throws IOException {
        // Input that passes the Base64 check is decoded first, and anything else is taken as UTF-8
        // JSON text, so both forIpc output and plain JSON can be read here.
        final byte[] deserialized = (Base64.isBase64(argData)) ? Base64.base64ToByteArray(argData)
                : argData.getBytes(StandardCharsets.UTF_8);
        // Because of the class-level @JsonTypeInfo, the JSON carries an "@class" property naming
        // the concrete class.
        return newObjectMapper().readValue(deserialized, SystemInformation.class);
    }

    /**
     * Returns a new mapper on every call that writes dates, including dates used as map keys, as
     * formatted text instead of numeric timestamps, and indents output. Callers such as forIpc can
     * disable indentation on their own instance without affecting anyone else.
     */
    static ObjectMapper newObjectMapper() {
        final ObjectMapper m = new ObjectMapper();
        m.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        m.disable(SerializationFeature.WRITE_DATE_KEYS_AS_TIMESTAMPS);
        m.enable(SerializationFeature.INDENT_OUTPUT);
        return m;
    }

    /**
     * Returns the first resolved address in text form, and returns null instead of throwing when
     * the name cannot be resolved.
     */
    private static String resolveIp(String argName) {
        String result = null;
        try {
            InetAddress address = InetAddress.getByName(argName);
            result = address.getHostAddress();
        } catch (UnknownHostException ex) {
        }
        return result;
    }

    /**
     * Writes into an in-memory buffer and decodes it as UTF-8, which gives the indented form
     * produced by newObjectMapper.
     */
    private static String toJsonString(SystemInformation argSystemInformation) throws IOException {
        try (final ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            writeJson(argSystemInformation, os);
            return new String(os.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void writeJson(SystemInformation argSystemInformation, OutputStream argOutput) throws IOException {
        newObjectMapper().writer().writeValue(argOutput, argSystemInformation);
    }

    /**
     * With NON_DEFAULT inclusion on the class, a field left at false, zero or null is left out of
     * the JSON and reads back as that same default; unknown properties in incoming JSON are
     * ignored, and properties are written in alphabetical order.
     */
    private boolean _active;
    /**
     * Starts as an empty modifiable list, but every setter, add or remove call replaces it with an
     * unmodifiable one, so changes must go through those methods.
     */
    private List<String> _broadcastMarkers = new ArrayList<>();
    private Date _businessDate;
    private boolean _databaseDisabled;
    private boolean _eftlinkDisabled;
    private int _envPort;
    private String _environmentVersion;
    private int _fileServerPort;
    private String _fqdn;
    private boolean _guiDisabled;
    private String _hostName;
    private String _ip;
    private boolean _isRunningInContainer;
    private Date _lastUpdated;
    private boolean _middlexDisabled;
    /**
     * Serves as the sort value in getOrder for every role except lead.
     */
    private long _regNum;
    private boolean _registerOpen;
    private String _role;
    private boolean _storePrimary;
    private String _systemType;
    private long _systemScore;
    private String _tsVersion;
    private boolean _xservicesDisabled;
    private boolean _xstoreDisabled;
    private boolean _xstoreMobileDisabled;
    private int _xstorePort;
    private boolean _extensionStoreServer;

    /**
     * Constructor.
     */
    @JsonCreator
    public SystemInformation() {
        // @JsonCreator marks this no-argument constructor for Jackson, which then fills the fields
        // through the setters.
        super();
    }

    /**
     * Adds a broadcast marker.
     * 
     * @param argMarker value
     */
    public synchronized void addBroadcastMarker(String argMarker) {
        // Copies, appends, then publishes a new unmodifiable list, so a list returned earlier by
        // getBroadcastMarkers is never changed by this call. Synchronizing with
        // removeBroadcastMarker stops concurrent add and remove calls from losing each other's
        // change; duplicates are kept.
        List<String> markers = new LinkedList<>(_broadcastMarkers);
        markers.add(argMarker);
        _broadcastMarkers = Collections.unmodifiableList(markers);
    }

    /**
     * Returns the engine connection information, using the environment port.
     * 
     * @return engine connection information
     */
    @JsonIgnore
    public IHostConnectInfo asEngineConnectInfo() {
        // The port is read through the supplier on every getPort call, so a later setEnvPort shows
        // up in an object returned earlier.
        return toHostConnectInfo(this::getEnvPort);
    }

    /**
     * Returns the file server connection information, using the file server port.
     * 
     * @return file server connection information
     */
    @JsonIgnore
    public IHostConnectInfo asFileServerConnectInfo() {
        // Same view as the engine one, but getPort reads the file server port.
        return toHostConnectInfo(this::getFileServerPort);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SystemInformation clone() {
        // Builds the copy through the setters and copies only the fields declared in this class.
        // Dates are shared references, while setBroadcastMarkers gives the copy its own marker
        // list.
        final SystemInformation registerInfo;
        registerInfo = new SystemInformation();
        registerInfo.setActive(_active);
        registerInfo.setBroadcastMarkers(_broadcastMarkers);
        registerInfo.setBusinessDate(_businessDate);
        registerInfo.setDatabaseDisabled(_databaseDisabled);
        registerInfo.setEftlinkDisabled(_eftlinkDisabled);
        registerInfo.setEnvironmentVersion(_environmentVersion);
        registerInfo.setEnvPort(_envPort);
        registerInfo.setFileServerPort(_fileServerPort);
        registerInfo.setFqdn(_fqdn);
        registerInfo.setGuiDisabled(_guiDisabled);
        registerInfo.setHostName(_hostName);
        registerInfo.setIp(_ip);
        registerInfo.setLastUpdated(_lastUpdated);
        registerInfo.setMiddlexDisabled(_middlexDisabled);
        registerInfo.setRegisterOpen(_registerOpen);
        registerInfo.setRegNum(_regNum);
        registerInfo.setRole(_role);
        registerInfo.setStorePrimary(_storePrimary);
        registerInfo.setSystemType(_systemType);
        registerInfo.setTsVersion(_tsVersion);
        registerInfo.setXservicesDisabled(_xservicesDisabled);
        registerInfo.setXstoreDisabled(_xstoreDisabled);
        registerInfo.setXstoreMobileDisabled(_xstoreMobileDisabled);
        registerInfo.setXstorePort(_xstorePort);
        registerInfo.setExtensionStoreServer(_extensionStoreServer);
        registerInfo.setSystemScore(_systemScore);
        registerInfo.setRunningInContainer(_isRunningInContainer);
        return registerInfo;
    }

    /**
     * NON_EMPTY drops the property when the list is empty as well as when it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> getBroadcastMarkers() {
        return _broadcastMarkers;
    }

    public Date getBusinessDate() {
        return _businessDate;
    }

    @JsonIgnore
    public String getDescription() {
        // Prefers the FQDN when it is non-empty and otherwise uses the host name. For example, an
        // empty FQDN, host "reg1" and a null IP give "reg1(null)".
        return "" + (StringUtils.isEmpty(_fqdn) ? _hostName : _fqdn) + "(" + _ip + ")"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    }

    public String getEnvironmentVersion() {
        return _environmentVersion;
    }

    public int getEnvPort() {
        return _envPort;
    }

    public int getFileServerPort() {
        return _fileServerPort;
    }

    public String getFqdn() {
        return _fqdn;
    }
    
    public String getHostName() {
        return _hostName;
    }

    public String getIp() {
        return _ip;
    }

    @JsonIgnore
    public String getIpAddress() {
        // Uses the stored IP when set; otherwise it resolves the FQDN if non-empty, then the host
        // name if that still gives nothing. The result is never stored back into _ip, so each call
        // can reach the name resolver again.
        String ip = _ip;
        if (ip == null && !StringUtils.isEmpty(_fqdn)) {
            ip = resolveIp(_fqdn);
        }
        if (ip == null) {
            // If the host name is also null, the JDK resolver answers a null name with a loopback
            // address.
            ip = resolveIp(_hostName);
        }
        return ip;
    }

    public Date getLastUpdated() {
        return _lastUpdated;
    }

    @JsonIgnore
    public Long getOrder() {
        // A role of "lead", in any letter case, sorts ahead of every register by returning
        // Long.MIN_VALUE; any other role sorts by register number. The role must be non-null
        // before this is called.
        return _role.equalsIgnoreCase("lead") ? Long.MIN_VALUE : _regNum;
    }

    public long getRegNum() {
        return _regNum;
    }

    public String getRole() {
        return _role;
    }

    /**
     * Returns the system score.
     * 
     * @return score
     */
    public long getSystemScore() {
        return _systemScore;
    }

    public String getSystemType() {
        return _systemType;
    }

    public String getTsVersion() {
        return _tsVersion;
    }

    public int getXstorePort() {
        return _xstorePort;
    }

    public boolean isActive() {
        return _active;
    }

    public boolean isDatabaseDisabled() {
        return _databaseDisabled;
    }

    public boolean isEftlinkDisabled() {
        return _eftlinkDisabled;
    }

    public boolean isExtensionStoreServer() {
        return _extensionStoreServer;
    }

    public boolean isGuiDisabled() {
        return _guiDisabled;
    }

    public boolean isMiddlexDisabled() {
        return _middlexDisabled;
    }

    public boolean isRegisterOpen() {
        return _registerOpen;
    }

    public boolean isRunningInContainer() {
        return _isRunningInContainer;
    }

    public boolean isStorePrimary() {
        return _storePrimary;
    }

    public boolean isXservicesDisabled() {
        return _xservicesDisabled;
    }

    public boolean isXstoreDisabled() {
        return _xstoreDisabled;
    }

    public boolean isXstoreMobileDisabled() {
        return _xstoreMobileDisabled;
    }

    /**
     * Removes a broadcast marker.
     * 
     * @param argMarker value
     */
    public synchronized void removeBroadcastMarker(String argMarker) {
        // Removes only the first equal entry. An absent marker leaves the contents unchanged but
        // still swaps in a new list object.
        List<String> markers = new LinkedList<>(_broadcastMarkers);
        markers.remove(argMarker);
        _broadcastMarkers = Collections.unmodifiableList(markers);
    }
    
    public void setActive(boolean active) {
        _active = active;
    }
    
    public void setBroadcastMarkers(List<String> argMarkers) {
        // Null and empty input both become the shared empty list; other input is copied, so later
        // changes to the caller's list do not reach this object.
        if (argMarkers == null || argMarkers.isEmpty()) {
            _broadcastMarkers = Collections.emptyList();
        } else {
            _broadcastMarkers = Collections.unmodifiableList(new LinkedList<>(argMarkers));
        }
    }
    
    public void setBusinessDate(Date argBusinessDate) {
        _businessDate = argBusinessDate;
    }

    public void setDatabaseDisabled(boolean argDisabled) {
        _databaseDisabled = argDisabled;
    }

    public void setEftlinkDisabled(boolean argEftlinkDisabled) {
        _eftlinkDisabled = argEftlinkDisabled;
    }

    public void setEnvironmentVersion(String argVersion) {
        _environmentVersion = argVersion;
    }
    
    public void setEnvPort(int argPort) {
        _envPort = argPort;
    }

    /**
     * Set the extension store server flag.
     * 
     * @param argTemporaryStoreServer value
     */
    public void setExtensionStoreServer(boolean argTemporaryStoreServer) {
        _extensionStoreServer = argTemporaryStoreServer;
    }

    public void setFileServerPort(int argPort) {
        _fileServerPort = argPort;
    }

    public void setFqdn(String argFqdn) {
        _fqdn = argFqdn;
    }

    public void setGuiDisabled(boolean argDisabled) {
        _guiDisabled = argDisabled;
    }

    public void setHostName(String argName) {
        _hostName = argName;
    }
    
    public void setIp(String argIp) {
        _ip = argIp;
    }
    
    public void setLastUpdated(Date argDate) {
        _lastUpdated = argDate;
    }
    
    public void setMiddlexDisabled(boolean argDisabled) {
        _middlexDisabled = argDisabled;
    }

    public void setRegisterOpen(boolean argOpen) {
        _registerOpen = argOpen;
    }

    public void setRegNum(long argRegNum) {
        _regNum = argRegNum;
    }

    public void setRole(String argRole) {
        _role = argRole;
    }
    
    public void setRunningInContainer(boolean argIsRunningInContainer) {
        _isRunningInContainer = argIsRunningInContainer;
    }

    public void setStorePrimary(boolean argStorePrimary) {
        _storePrimary = argStorePrimary;
    }

    /**
     * Set the system score.
     * 
     * @param argSystemScore score
     */
    public void setSystemScore(long argSystemScore) {
        _systemScore = argSystemScore;
    }

    public void setSystemType(String argType) {
        _systemType = argType;
    }

    public void setTsVersion(String argVersion) {
        _tsVersion = argVersion;
    }

    public void setXservicesDisabled(boolean argXservicesDisabled) {
        _xservicesDisabled = argXservicesDisabled;
    }

    public void setXstoreDisabled(boolean argDisabled) {
        _xstoreDisabled = argDisabled;
    }

    public void setXstoreMobileDisabled(boolean argXstoreMobileDisabled) {
        _xstoreMobileDisabled = argXstoreMobileDisabled;
    }

    public void setXstorePort(int argPort) {
        _xstorePort = argPort;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Falls back to the default object text when JSON writing fails, so toString never throws
        // IOException.
        String result = null;
        try {
            result = toJsonString(this);
        } catch (IOException ex) {
            result = super.toString();
        }
        return result;
    }

    String forIpc() throws IOException {
        // Disables indentation on this fresh mapper to get compact JSON, then Base64-encodes it;
        // fromIpc reverses this.
        return Base64
                .byteArrayToBase64(newObjectMapper().disable(SerializationFeature.INDENT_OUTPUT).writer().writeValueAsBytes(this));
    }

    /**
     * Resolves the Server connection information.
     * 
     * @param argPortLookupFunction Port lookup function
     * 
     * @return Server connection information
     */
    private IHostConnectInfo toHostConnectInfo(final Supplier<Integer> argPortLookupFunction) {

        // The anonymous view reads this object's fields on every call instead of copying them, so
        // it reflects any later setter call.
        return new IHostConnectInfo() {

            @Override
            public String getFqdn() {
                return _fqdn;
            }

            @Override
            public String getHostName() {
                return _hostName;
            }

            @Override
            public String getIpAddress() {
                return SystemInformation.this.getIpAddress();
            }

            public int getPort() {
                return argPortLookupFunction.get();
            }
            
            public boolean isLoopback() {
                // Reports false whatever address getIpAddress resolves to.
                return false;
            }

            @Override
            public String toString() {
                final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.JSON_STYLE);
                // Joins the FQDN and the resolved address, for example "null/..." when no FQDN is
                // set, so building this text can trigger a name lookup.
                tsb.append("address", getFqdn() + "/" + getIpAddress());
                tsb.append("port", getPort());
                return tsb.toString();
            }
        };
    }
}
