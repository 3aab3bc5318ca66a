package oracle.retail.xenvironment.ui.probe;

/**
 * Constant names are the keys looked up in the probe config file, so renaming one needs a matching
 * config entry.
 */
public enum ProbeType {
	/** the os name */
	OS_NAME,
	/** the os version */
	OS_VERSION,
	/** the os service pack */
	OS_SP,
	/** the pc manufacturer */
	PC_MANUFACTURER,
	/** the pc model */
	PC_MODEL,
	/** the video name */
	VIDEO_NAME,
	/** the video mode */
	VIDEO_MODE,
	/** the list os services */
	LIST_OS_SERVICES,
	/** the list printers */
	LIST_PRINTERS,
	/** the list processors */
	LIST_PROCESSORS,
	/** the list os processes */
	LIST_OS_PROCESSES,
	/** the ping */
	PING,
	/** the netstat */
	NETSTAT,
	/** the ipaddress */
	IPADDRESS
}
