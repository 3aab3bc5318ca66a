package oracle.retail.xenvironment.atoms.http;

/**
 * Gives the HTTP authorization provider for an authorization type such as {@code xenv}, {@code basic} or
 * {@code digest}.
 */
public interface IHttpAuthorizationProviderFactory {

    /**
     * @param argAuthType the authorization type
     * @return its provider
     * @throws dtv.util.config.ConfigException if the type is unknown
     */
    IHttpAuthorizationProvider get(String argAuthType);
}
