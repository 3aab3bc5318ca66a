/*
 * Runs the injected DataPurger for one purge group with the given parameters, logging any
 * exception instead of propagating it.
 */
package oracle.retail.xenvironment.util;

import dtv.data2.purge.DataPurger;
import dtv.util.config.ParameterConfig;

import java.util.Collection;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class XenvDataPurgeUtils {

    private static final Logger LOG = LogManager.getLogger(XenvDataPurgeUtils.class);

    @Inject
    private DataPurger _dataPurge;

    public void runDataPurge(String argPurgeGroup, Collection<ParameterConfig> argParameterConfigs) {

        try {
            // Group and parameters are set on the purger before call. Failures in these setters
            // are caught and logged too.
            _dataPurge.setPurgeGroup(argPurgeGroup);
            _dataPurge.setParameters(argParameterConfigs);
            _dataPurge.call();
        } catch (Exception ex) {
            LOG.error("Error triggering the DataPurge process", ex);
        }
    }

}
