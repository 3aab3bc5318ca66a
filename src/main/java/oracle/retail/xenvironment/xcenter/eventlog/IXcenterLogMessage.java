package oracle.retail.xenvironment.xcenter.eventlog;

/**
 * Interface representing a message intended for Xcenter.
 */
public interface IXcenterLogMessage {

    /**
     * Get the retail location id.
     *
     * @return The retail location id.
     */
    long getLoc();

    /**
     * Get the organization id.
     *
     * @return The organization id.
     */
    long getOrg();

    /**
     * Get the time the message was sent.
     *
     * @return The time the message was sent in milliseconds since epoch.
     */
    long getTime();

    /**
     * Validate that all field values are acceptable.
     */
    void validate();
}
