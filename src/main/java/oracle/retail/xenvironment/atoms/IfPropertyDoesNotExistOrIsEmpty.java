package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvProperties;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks whether or not a property is empty or does not exist.
 * If the property does not exist or is empty returns the state named by the 'return' value.
 * If property exists returns Success.
 */
public class IfPropertyDoesNotExistOrIsEmpty extends Atom {
    public static final String PROPERTY = "property";
    public static final String RETURN = "return";
    @Inject
    private XenvProperties _properties;

    @Override
    protected ActionResult runAtomImpl() {
        String propertyName = getPropertyName();
        String property = _properties.get(propertyName);
        // Both null and "" count as empty. A value of only spaces is not empty and returns
        // success.
        if (StringUtils.isEmpty(property)) {
            // RETURN is not checked in validateConfigs. Its value must exactly match an
            // ActionState constant name, or valueOf throws when the property is empty.
            return ActionResult.forState(ActionState.valueOf(config().get(RETURN)),
                    "Property " + propertyName + " does not exist or has an empty value.");
        }
        return ActionResult.success("Property " + propertyName + " exists and has value " + property);
    }

    @Override
    protected void validateConfigs() {
        assertSet(PROPERTY);
    }

    private String getPropertyName() {
        return config().get(PROPERTY);
    }


}
