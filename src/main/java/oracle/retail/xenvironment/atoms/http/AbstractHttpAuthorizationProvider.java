/*
 * Shared, non-overridable config validation for HTTP authorization providers: it requires a
 * password and checks that the request encoding resolves.
 */
package oracle.retail.xenvironment.atoms.http;

import oracle.retail.xenvironment.config.ConfigSet;

/**
 * Common functionality for HTTP authorization providers.
 *
 */
abstract public class AbstractHttpAuthorizationProvider implements IHttpAuthorizationProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    final public void validateConfigs(ConfigSet argConfigs) {
        argConfigs.assertSet(UploadFilesToLead.PASSWORD);
        // The returned charset is discarded; the call runs only so that an unsupported or illegal
        // encoding name throws during validation.
        UploadFilesToLead.getRequestEncoding(argConfigs);
    }
}
