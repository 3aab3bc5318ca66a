package oracle.retail.xenvironment.registration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.retail.xenvironment.websocket.protocol.AbstractXenvWebSocketMessage;

/**
 * This class is the container comprising a list
 * of {@link SystemInformation}.
 *
 */
@XmlRootElement(name="registers")
@XmlType
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonTypeInfo (use=JsonTypeInfo.Id.CLASS, property="@class")
public class Registers extends AbstractXenvWebSocketMessage implements Serializable {
	/**
	 * Serial Version identifier. 
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * List of {@link SystemInformation} objects for this instance.
	 */
	private List<SystemInformation> registersInfo = new ArrayList<>();
	
	/**
	 * Default constructor.
	 */
	@JsonCreator
	public Registers() {
		super();
	}
	
	/**
	 * Constructor. Takes a list of register info.
	 * @param argRegisters the list to be used.
	 */
	public Registers(final List<SystemInformation> argRegisters) {
		registersInfo.addAll(argRegisters);
	}
	
	/**
	 * Gets the list of registers information.
	 * @return the System Information list for this instance.
	 */
	public List<SystemInformation> getRegisterInfoList() {
		return registersInfo;
	}
	
	/**
	 * Creates a map out of the information list contained within.
	 * @return the map representation of the internal information list.
	 */
	public Map<Long, SystemInformation> getRegisterInfoMap() {
		Map<Long, SystemInformation> regMap = new HashMap<Long, SystemInformation>();
		for(SystemInformation sysInfo : registersInfo) {
			regMap.put(sysInfo.getRegNum(), sysInfo);
		}
		return regMap;
	}
	
	/**
	 * Sets the internal register info list from the one provided.
	 * @param argRegisterList the list to be used for the internal list.
	 */
	@XmlElement(name="register")
	public void setRegisterInfoList(final List<SystemInformation> argRegisterList) {
		registersInfo = Collections.unmodifiableList(argRegisterList);
	}
}
