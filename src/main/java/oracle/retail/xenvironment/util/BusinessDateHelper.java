package oracle.retail.xenvironment.util;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IQueryKey;
import dtv.data2.access.ObjectNotFoundException;
import dtv.data2.access.QueryKey;
import dtv.xst.dao.loc.IStateJournal;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains Xstore related methods.
 */
public class BusinessDateHelper {

    private static final Logger LOG = LogManager.getLogger();

    private static final IQueryKey<IStateJournal> RETRIEVE_STATE_VALUES_BY_WKSTN =
            new QueryKey<>("RETRIEVE_STATE_VALUES_BY_WKSTN", IStateJournal.class);

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Gets the business date from the state journal. If no business date exists or is able to be retrieved, then the
     * current system date is returned.
     * 
     * @return business date for the given register.
     */
    public Date getBusinessDate(long argWorkstationId) {
        Date retDate;
        try {
            // Only an ObjectNotFoundException triggers the fallback. Any other failure from the
            // lookup reaches the caller.
            retDate = lookupStateJournal(argWorkstationId).getDateValue();
        } catch (ObjectNotFoundException ex) {
            LOG.warn("Could not read business date for register {}. Current Date is Business Date.",
                    argWorkstationId);
            // The fallback carries the current time of day, not only the date.
            retDate = new Date();
        }

        return retDate;
    }

    private IStateJournal lookupStateJournal(long argWorkstationId) {
        // The keys must match the parameter names of the RETRIEVE_STATE_VALUES_BY_WKSTN query.
        // Organization and location come from config, and only the workstation varies.
        Map<String, Object> params = new HashMap<>();
        params.put("argOrganizationId", _xenvConfig.getOrgId());
        params.put("argRetailLocationId", _xenvConfig.getRetailLocationId());
        params.put("argWorkstationId", argWorkstationId);
        // Only the first returned row is used.
        return DataFactory.getObjectByQuery(RETRIEVE_STATE_VALUES_BY_WKSTN, params).get(0);
    }
}
