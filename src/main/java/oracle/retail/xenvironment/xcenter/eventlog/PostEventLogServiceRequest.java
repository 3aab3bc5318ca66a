package oracle.retail.xenvironment.xcenter.eventlog;

/**
 * The request to post an Xcenter log message to the Xcenter server event log.
 */
public class PostEventLogServiceRequest implements IPostEventLogServiceRequest {

    private final XcenterEventLogMessage _message;

    /**
     * Create a PostEventLogServiceRequest.
     *
     * @param argMessage The log message to post.
     */
    public PostEventLogServiceRequest(XcenterEventLogMessage argMessage) {
        // Stored without a null check; the message validates its own fields when constructed.
        _message = argMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public XcenterEventLogMessage getMessage() {
        return _message;
    }
}
