package oracle.retail.xenvironment.action;

import dtv.util.jaxb.JaxbHelper;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Stores the last known business date of the environment in an object.
 *
 */
@XmlType
@XmlRootElement(name = "BusinessDateData")
public class LastKnownBusinessDate {

	/**
	 * Initialized in the constructor and accessed directly by the jaxb unmarshaller
	 */
	@XmlJavaTypeAdapter(value = JaxbHelper.LocalDateXMLAdapter.class, type = LocalDate.class)
	@XmlElement(name = "LastKnownBusinessDateTime", required = true)
	private LocalDate _lastKnownBusinessDate;

	/**
	 * JAXB requires a public no-argument constructor. The date stays null until it is
	 * unmarshalled.
	 */
	public LastKnownBusinessDate() {
		// needed by JAXB when unmarshalling
	}

	/**
	 * Constructor.
	 *
	 * @param argLastKnownBusinessDate last known business date
	 */
	public LastKnownBusinessDate(final LocalDate argLastKnownBusinessDate) {
		// A null date is accepted, even though the XML element is marked required.
		_lastKnownBusinessDate = argLastKnownBusinessDate;
	}

	/**
	 * Returns the last known business date.
	 *
	 * @return The last known business date.
	 */
	public LocalDate getLastKnownBusinessDate() {
		// Returns null for an instance built with the no-argument constructor that was never
		// filled.
		return _lastKnownBusinessDate;
	}
}
