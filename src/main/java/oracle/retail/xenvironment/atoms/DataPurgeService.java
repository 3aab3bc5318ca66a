/*
 * Runs a data purge for a configured group through the injected purge utilities. It also passes
 * extra parameters parsed from a comma-separated list of name=value pairs.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.config.ParameterConfig;
import dtv.util.config.StringConfig;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvDataPurgeUtils;

import org.apache.commons.lang3.StringUtils;

public class DataPurgeService
    extends Atom
{
    public static final String GROUP = "group";
    public static final String ADDITIONAL_PARAMS = "additional_params";

    @Inject
    private XenvDataPurgeUtils _dataPurgeUtils;

    @Override
    protected ActionResult runAtomImpl()
        throws Exception
    {
        _dataPurgeUtils.runDataPurge(getGroup(), getParameterConfigs());
        return ActionResult.success("Dataloader run correctly.");
    }

    /**
     * Neither group nor additional_params is asserted, so both may be absent when the run starts.
     */
    @Override
    protected void validateConfigs()
        throws Exception
    {

    }

    private String getGroup()
    {
        return config().get(GROUP);
    }

    private Collection<ParameterConfig> getParameterConfigs()
    {
        // An absent or empty additional_params yields an empty list, never null.
        Collection<ParameterConfig> parameterConfigs = new ArrayList<>();
        String additionalParamsValue = config().get(ADDITIONAL_PARAMS);
        if (!StringUtils.isEmpty(additionalParamsValue))
        {
            // Example: a=1,b,c= gives the parameters a with value 1, b with an empty value and c
            // with an empty value.
            String[] additionalParams = additionalParamsValue.split(",");

            for (String param : additionalParams)
            {
                // Limit -1 keeps a trailing empty string, so c= splits into two parts and its
                // value is the empty string.
                String[] params = param.split("=", -1);
                parameterConfigs.add(new ParameterConfig(params[0], new StringConfig(params.length > 1 ? params[1] : "")));
            }
        }
        return parameterConfigs;
    }
}
