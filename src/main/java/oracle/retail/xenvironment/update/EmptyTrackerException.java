package oracle.retail.xenvironment.update;

/**
 * Thrown when a readiness tracker holds no data to answer from.
 */
public class EmptyTrackerException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmptyTrackerException(String message) {
        super(message);
    }
}
