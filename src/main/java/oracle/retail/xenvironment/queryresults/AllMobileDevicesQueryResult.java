package oracle.retail.xenvironment.queryresults;

import dtv.data2.access.AbstractQueryResult;
import dtv.data2.access.IObjectId;

import java.util.Date;

/**
 * Implements getting all mobile devices query result
 * 
 */
public class AllMobileDevicesQueryResult extends AbstractQueryResult {

	private static final long serialVersionUID = 1L;

	private Date activityTimestamp_;
	private long organizationId_;
	private long retailLocationId_;
	private String stringValue_;
	private Date transactionTimestamp_;
	private long workstationId_;

	/**
	 * Gets the activity timestamp.
	 * 
	 * @return the activity timestamp.
	 */
	public Date getActivityTimestamp() {
		return activityTimestamp_;
	}

	/**
	 * Gets the organization identifier.
	 * 
	 * @return the organization identifier.
	 */
	public long getOrganizationId() {
		return organizationId_;
	}

	/**
	 * Gets the retail location identifier.
	 * 
	 * @return the retail location identifier.
	 */
	public long getRetailLocationId() {
		return retailLocationId_;
	}

	/**
	 * Gets the string value of the mobile device.
	 * 
	 * @return the string value of the mobile device.
	 */
	public String getStringValue() {
		return stringValue_;
	}

	/**
	 * Gets the transaction timestamp.
	 * 
	 * @return the transaction timestamp.
	 */
	public Date getTransactionTimestamp() {
		return transactionTimestamp_;
	}

	/**
	 * Gets the workstation identifier.
	 * 
	 * @return the workstation identifier.
	 */
	public long getWorkstationId() {
		return workstationId_;
	}

	/**
	 * Sets the activity timestamp.
	 * 
	 * @param argActivityTimestamp
	 *            the activity timestamp.
	 */
	public void setActivityTimestamp(final Date argActivityTimestamp) {
		this.activityTimestamp_ = argActivityTimestamp;
	}

	/**
	 * Sets the organization identifier.
	 * 
	 * @param argOrganizationId
	 *            the organization identifier.
	 */
	public void setOrganizationId(final long argOrganizationId) {
		this.organizationId_ = argOrganizationId;
	}

	/**
	 * Sets the retail location identifier.
	 * 
	 * @param argRetailLocationId
	 *            the retail location identifier.
	 */
	public void setRetailLocationId(final long argRetailLocationId) {
		this.retailLocationId_ = argRetailLocationId;
	}

	/**
	 * Sets the string value of the mobile device.
	 * 
	 * @param argStringValue
	 *            the string value of the mobile device.
	 */
	public void setStringValue(final String argStringValue) {
		this.stringValue_ = argStringValue;
	}

	/**
	 * Sets the transaction timestamp.
	 * 
	 * @param argTransactionTimestamp
	 *            the transaction timestamp.
	 */
	public void setTransactionTimestamp(final Date argTransactionTimestamp) {
		this.transactionTimestamp_ = argTransactionTimestamp;
	}

	/**
	 * Sets the workstation identifier.
	 * 
	 * @param argWorkstationId
	 *            the workstation identifier.
	 */
	public void setWorkstationId(final long argWorkstationId) {
		this.workstationId_ = argWorkstationId;
	}

	/**
	 * This query result has no object identifier.
	 */
	protected IObjectId getObjectIdImpl() {
		return null;
	}
}
