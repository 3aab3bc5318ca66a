/*
 * Fills in the organization, store and terminal number system properties from XenvConfig, keeping
 * any that already hold a non-empty value.
 */
package oracle.retail.xenvironment.init;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.commons.lang3.StringUtils;

public class SetSystemPropertyValuesInitBean implements IXenvInitBean {
	@Inject
	private XenvConfig _xenvConfig;

	private static void setSystemPropertyIfMissing(String key, String value) {
		if (StringUtils.isEmpty(System.getProperty(key))) {
			System.setProperty(key, value);
		}
	}

	@Override
	public void invoke() {
		setSystemPropertyIfMissing("dtv.location.organizationId", String.valueOf(_xenvConfig.getOrgId()));
		// The store number is parsed before the check, so "0042" is stored as "42", and a
		// non-numeric value throws NumberFormatException even when the property is already set.
		setSystemPropertyIfMissing("dtv.location.storeNumber", String.valueOf(Long.parseLong(_xenvConfig.getStoreNumber())));
		setSystemPropertyIfMissing("dtv.location.terminalNumber", String.valueOf(_xenvConfig.getRegisterNumber()));
	}
}
