package oracle.retail.xenvironment.deployment;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.retail.xstore.deployment.manifest.Update;

/**
 * Persisted record for one Update plus its download bookkeeping. Identity is the update's relative
 * URL alone, the same key DeploymentFileDataMap uses.
 */
@XmlRootElement(name = "DeploymentFileData")
@XmlType
public class DeploymentFileData
{
    /**
     * The timestamp of the initial download attempt, if it was attempted.
     */
    private Long _initialDownloadAttempt;
    /**
     * The last error encountered while processing this update, if any.  This can be {@code null}.
     */
    private String _lastError;

    /** The {@code Update} received. */
    private Update _update;

    /**
     * The datetime in which the data was created and received.
     */
    private Date _receivedDateTime;

    /**
     * JAXB constructor
     */
    public DeploymentFileData()
    {
        // Leaves every field null. Unmarshalling must set the received date before
        // getReceivedDateTime is called.
        super();
    }

    /**
     * Creates data for the given update.
     *
     * @param update
     *            to be contained.
     */
    public DeploymentFileData(Update update)
    {
        _update = update;
        // Goes through the setter so the stored Date is a private copy.
        setReceivedDateTime(new Date());
    }

    /**
     * Indicates whether the initial download was attempted or not.
     *
     * @return {@code true} if the initial download was attempted, or {@code false} otherwise.
     */
    public boolean downloadAttempted()
    {
        // Null means never attempted. Any value, including 0, counts as attempted.
        return _initialDownloadAttempt != null;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality ignores the error, timestamps and other Update fields. Both sides need a
        // non-null update and relative URL.
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof DeploymentFileData))
        {
            return false;
        }
        DeploymentFileData otherObject = (DeploymentFileData) obj;
        return otherObject.getUpdate().getRelativeUrl().equals(getUpdate().getRelativeUrl());
    }

    /**
     * Returns the timestamp of the initial download attempt, in milliseconds since 1970.
     *
     * @return {@code null} if no download has been attempted for this {@code Update} object, or the date and time in
     *         milliseconds since 1970 if it was.
     */
    public Long getInitialDownloadAttempt()
    {
        return _initialDownloadAttempt;
    }

    /**
     * The last error that occurred, or {@code null} if none has occurred.
     *
     * @return the last error that occurred, or {@code null} if none has occurred.
     */
    public String getLastError()
    {
        return _lastError;
    }

    /**
     * Returns the {@code Date} this data was received.
     *
     * @return the {@code Date} this data was received.
     */
    public Date getReceivedDateTime()
    {
        // Date is mutable, so a copy is returned to keep callers from changing the stored value.
        return (Date) _receivedDateTime.clone();
    }

    /**
     * Returns the {@code Update} in this wrapper.
     *
     * @return the {@code Update} in this wrapper.
     */
    public Update getUpdate()
    {
        return _update;
    }

    /**
     * Returns the hash code for this object.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Must stay consistent with equals, which compares only the relative URL.
        return getUpdate().getRelativeUrl().hashCode();
    }

    /**
     * Sets the date and time in milliseconds in which the download was first attempted.
     *
     * @param argLocalDateTime
     *            in which the download was first attempted, in milliseconds.
     */
    public void setInitialDownloadAttempt(Long argLocalDateTime)
    {
        _initialDownloadAttempt = argLocalDateTime;
    }

    /**
     * Sets the last error that occurred, to be persisted.
     *
     * @param argLastError
     *            the most recent error that occurred.
     */
    public void setLastError(String argLastError)
    {
        _lastError = argLastError;
    }

    /**
     * Sets the {@code Date} this data was received.
     *
     * @param argReceivedDateTime
     *            the {@code Date} this data was received.
     */
    public void setReceivedDateTime(Date argReceivedDateTime)
    {
        // Stores a copy so later changes to the caller's Date have no effect. A null argument
        // throws NullPointerException.
        _receivedDateTime = (Date) argReceivedDateTime.clone();
    }

    /**
     * Sets the {@code Update} in this wrapper
     *
     * @param argUpdate
     *            the {@code Update} in this wrapper
     */
    public void setUpdate(Update argUpdate)
    {
        _update = argUpdate;
    }
}
