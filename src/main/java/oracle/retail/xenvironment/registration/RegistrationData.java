package oracle.retail.xenvironment.registration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "RegistrationData")
@XmlType(propOrder = { "localRegisterNumber", "localVersionString",
		"storeOpenCloseStatus", "registerList" })
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public class RegistrationData implements Serializable {

	private static final long serialVersionUID = -2423536195509437008L;
	private long localRegisterNumber;
	private String localVersionString;
	private String storeOpenCloseStatus;
	private Registers registers;

	/**
	 * Default constructor.
	 */
	public RegistrationData() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param argLocalRegisterNumber
	 *            Local register number.
	 * @param argLocalVersionString
	 *            Local versions string.
	 * @param argStoreOpenCloseStatus
	 *            Store open/close status.
	 * @param argRegisters
	 *            The list of registers in the store network.
	 */
	public RegistrationData(final long argLocalRegisterNumber,
			final String argLocalVersionString,
			final String argStoreOpenCloseStatus,
			final Registers argRegisters) {
		localRegisterNumber = argLocalRegisterNumber;
		localVersionString = argLocalVersionString;
		storeOpenCloseStatus = argStoreOpenCloseStatus;
		registers = argRegisters;
	}

	/**
	 * @return the localRegisterNumber
	 */
	public long getLocalRegisterNumber() {
		return localRegisterNumber;
	}

	/**
	 * @return the localVersionString
	 */
	public String getLocalVersionString() {
		return localVersionString;
	}

	/**
	 * @return the registers
	 */
	public Registers getRegisterList() {
		return registers;
	}

	/**
	 * @return the storeOpenCloseStatus
	 */
	public String getStoreOpenCloseStatus() {
		return storeOpenCloseStatus;
	}

	/**
	 * @param argLocalRegisterNumber
	 *            the localRegisterNumber to set
	 */
	@XmlElement
	public void setLocalRegisterNumber(final long argLocalRegisterNumber) {
		localRegisterNumber = argLocalRegisterNumber;
	}

	/**
	 * @param argLocalVersionString
	 *            the localVersionString to set
	 */
	@XmlElement
	public void setLocalVersionString(final String argLocalVersionString) {
		localVersionString = argLocalVersionString;
	}

	/**
	 * @param argRegisters
	 *            the registers to set
	 */
	@XmlElement(name = "registers")
	public void setRegisterList(final Registers argRegisters) {
		registers = argRegisters;
	}

	/**
	 * @param argStoreOpenCloseStatus
	 *            the storeOpenCloseStatus to set
	 */
	@XmlElement
	public
			void
			setStoreOpenCloseStatus(final String argStoreOpenCloseStatus) {
		storeOpenCloseStatus = argStoreOpenCloseStatus;
	}

}
