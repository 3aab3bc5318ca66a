package oracle.retail.xenvironment.version;

/**
 * The version information of this Xenvironment, as answered by the version resource.
 */
public class XenvVersion {

	private String _version;

	private String _tsVersion;

	public String getVersion() {
		return _version;
	}

	public void setVersion(String argVersion) {
		_version = argVersion;
	}

	public String getTsVersion() {
		return _tsVersion;
	}

	public void setTsVersion(String argTsVersion) {
		_tsVersion = argTsVersion;
	}
}
