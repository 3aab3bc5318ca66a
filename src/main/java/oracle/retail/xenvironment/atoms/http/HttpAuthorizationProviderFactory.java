/*
 * Looks up an HTTP authorization provider by type in the map given at construction, and throws a
 * ConfigException listing the known types when none matches.
 */
package oracle.retail.xenvironment.atoms.http;

import dtv.util.config.ConfigException;

import java.util.Map;

/**
 * An {@link IHttpAuthorizationProviderFactory} over the providers it is given, keyed by authorization type.
 */
public class HttpAuthorizationProviderFactory implements IHttpAuthorizationProviderFactory {

    private final Map<String, IHttpAuthorizationProvider> _providers;

    public HttpAuthorizationProviderFactory(Map<String, IHttpAuthorizationProvider> argProviders) {
        _providers = argProviders;
    }

    @Override
    public IHttpAuthorizationProvider get(String argAuthType) {
        IHttpAuthorizationProvider provider = _providers.get(argAuthType);
        // A key mapped to null fails the same way as a missing key, so callers never receive null.
        if (provider == null) {
            throw new ConfigException("Unknown authorization type [" + argAuthType + "], known are " + _providers.keySet());
        }
        return provider;
    }
}
