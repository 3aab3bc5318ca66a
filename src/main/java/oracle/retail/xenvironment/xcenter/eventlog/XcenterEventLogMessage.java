package oracle.retail.xenvironment.xcenter.eventlog;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Bean representing a log message to send to the Xcenter server event log.
 */
public class XcenterEventLogMessage implements IXcenterLogMessage {

    private long org;
    private long loc;
    private long time;
    private long wkstn;
    private String message;
    private String category;
    private String level;

    /**
     * Skips validate(), so message, category and level start as null.
     */
    public XcenterEventLogMessage() {
    }

    /**
     * Create an XcenterEventLogMessage.
     *
     * @param argOrgId organization id of the client.
     * @param argRetailLocationId retail location id of the client.
     * @param argWorkstationId workstation id of the client.
     * @param argMessage log message.
     * @param argCategory arbitrary string category.
     * @param argLevel the log level name.
     * @param argTime the Time the log message was logged.
     */
    public XcenterEventLogMessage(long argOrgId, long argRetailLocationId, long argWorkstationId, String argMessage,
            String argCategory, String argLevel, long argTime) {
        super();
        org = argOrgId;
        loc = argRetailLocationId;
        wkstn = argWorkstationId;
        message = argMessage;
        category = argCategory;
        level = argLevel;
        time = argTime;
        // A null message, category or level makes construction fail with NullPointerException.
        validate();
    }

    public String getCategory() {
        return category;
    }

    public String getLevel() {
        return level;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLoc() {
        return loc;
    }

    public String getMessage() {
        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getOrg() {
        return org;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTime() {
        return time;
    }

    public long getWkstn() {
        return wkstn;
    }

    /**
     * Setters do not call validate(); a value set here is checked only if validate() runs again.
     */
    public void setLoc(long argRetailLocationId) {
        this.loc = argRetailLocationId;
    }

    public void setLogCategory(String argCategory) {
        this.category = argCategory;
    }

    public void setMessage(String argMessage) {
        this.message = argMessage;
    }

    public void setOrg(long argOrg) {
        this.org = argOrg;
    }

    public void setWkstn(long argWorkstationId) {
        this.wkstn = argWorkstationId;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
                .append("message", message)
                .append("category", category)
                .append("level", level)
                .append("org", org)
                .append("loc", loc)
                .append("wkstn", wkstn)
                .append("time", time)
                .toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() {
        // Only the strings are checked; ids and time accept any value, including zero or negative
        // numbers.
        Objects.requireNonNull(message);
        Objects.requireNonNull(category);
        Objects.requireNonNull(level);
    }

}
