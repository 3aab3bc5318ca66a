package oracle.retail.xenvironment.webui;

import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.servlet.ServletRequest;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.security.XenvWebPasswordProvider;
import oracle.retail.xenvironment.security.XenvWebPasswordVerifier;
import oracle.retail.xstore.passwd.jaas.XsuiteLoginModule;
import oracle.retail.xstore.passwd.jaas.XsuitePrincipal;

import org.eclipse.jetty.jaas.JAASLoginService;
import org.eclipse.jetty.server.UserIdentity;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The JAAS realm of the web application's FORM login (WEB-INF/jetty-web.xml): XsuiteLoginModule over the passwds
 * file of the engine's settings, with the web password provider (login by employee id unless
 * LoginSecurity---IdType is login_id) and verifier (lockout after failed logins).
 */
public class XenvWebLoginService extends JAASLoginService {

    public XenvWebLoginService() {
        super("Xenvironment");
        setLoginModuleName("xenvironment");
        setRoleClassNames(new String[] {XsuitePrincipal.Role.class.getName()});
    }

    @Override
    public UserIdentity login(String argUser, Object argCredentials, ServletRequest argRequest) {
        if (getConfiguration() == null) {
            // the settings are the engine's, found through the root web application context
            XenvConfig config = WebApplicationContextUtils.getRequiredWebApplicationContext(argRequest.getServletContext())
                    .getBean(XenvConfig.class);
            AppConfigurationEntry[] entries = {new AppConfigurationEntry(XsuiteLoginModule.class.getName(),
                    LoginModuleControlFlag.REQUIRED, Map.of("passwdsPath", config.getPasswdFilePath(),
                            XsuiteLoginModule.OPT_PASSWORD_PROVIDER, XenvWebPasswordProvider.class.getName(),
                            XsuiteLoginModule.OPT_PASSWORD_VERIFIER, XenvWebPasswordVerifier.class.getName(),
                            XsuiteLoginModule.OPT_FAILURE_DELAY, config.getLoginFailureDelayMillis()))};
            setConfiguration(new Configuration() {
                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String argName) {
                    return entries;
                }
            });
        }
        return super.login(argUser, argCredentials, argRequest);
    }
}
