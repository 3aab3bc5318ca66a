/*
 * Looks up a user's password details either by login id or by employee id. The choice is read on
 * each call from the LoginSecurity---IdType key of the local properties.
 */
package oracle.retail.xenvironment.security;

import dtv.util.ResourceUtils;

import java.util.Properties;

import oracle.retail.xstore.passwd.IUserDetails;
import oracle.retail.xstore.passwd.jaas.impl.PropertiesFileUserPasswordProvider;

public class XenvWebPasswordProvider extends PropertiesFileUserPasswordProvider
{
	@Override
	public IUserDetails getUserPassword(String argUser)
	{
		return ("login_id").contentEquals(new LoginSecurityIdTypeConfig().getLoginIdType()) ? super.getUserPassword(argUser) : getUserPasswordByEmployeeId(argUser);
	}

	private static class LoginSecurityIdTypeConfig {
		private final Properties _properties = ResourceUtils.getProperties("local");

		public CharSequence getLoginIdType() {
			String value = _properties.getProperty("LoginSecurity---IdType");
			// A missing or empty value counts as employee, and only the exact, case-sensitive text
			// login_id selects the login-id lookup.
			return value == null || value.isEmpty() ? "employee" : value;
		}
	}
}
