/*
 * Immutable response holding the Properties read from the config path update call; getProperties
 * returns the same instance that was given to the constructor.
 */
package oracle.retail.xenvironment.xcenter.configpath;

import dtv.servicex.impl.req.ServiceResponse;

import java.util.Properties;

public class ConfigPathUpdateServiceResponse extends ServiceResponse implements IConfigPathUpdateServiceResponse {

    private final Properties _properties;

    /**
     * Constructor.
     */
    public ConfigPathUpdateServiceResponse(Properties argProperties) {

        _properties = argProperties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties getProperties() {

        return _properties;
    }

}
