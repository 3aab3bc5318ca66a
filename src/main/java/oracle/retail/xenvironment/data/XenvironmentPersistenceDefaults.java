package oracle.retail.xenvironment.data;

import dtv.data2.IPersistenceDefaults;
import dtv.util.CompositeObject;

import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Supplies default values for data persistence.
 */
public class XenvironmentPersistenceDefaults implements IPersistenceDefaults
{
    private static final Logger LOG = LogManager.getLogger(XenvironmentPersistenceDefaults.class);

    @Inject
    private XenvConfig _xenvConfig;

    private String _currencyId;

    XenvironmentPersistenceDefaults()
    {
        // Dependencies are injected into fields.
    }

    @Override
    public String getCurrencyId()
    {
        // Resolved on the first call and cached; later calls never re-read the configured locale.
        if (_currencyId == null)
        {
            try
            {
                // This may result in an exception being thrown, and if so, we will continue with the VM default
                // locale.  Doing it this way (as a lazy initializer) lets other classes not worry about getting
                // exceptions outside of this class.
                _currencyId = Currency.getInstance(_xenvConfig.getLocale()).getCurrencyCode();
            }
            catch (Exception ex)
            {
                // Currency.getInstance throws when the locale has no country currency, so a
                // failure falls back to the VM default locale, which can throw the same way.
                LOG.catching(Level.DEBUG, ex);
                _currencyId = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            }
        }
        return _currencyId;
    }

    @Override
    public Long getOrganizationId()
    {
        return _xenvConfig.getOrgId();
    }

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove ancestry entries.
     */
    @Override
    public List<CompositeObject.TwoPiece<String, String>> getOrgHierarchyAncestry()
    {
        // Just supply a wildcard.
        return Arrays.asList(CompositeObject.make("*", "*"));
    }

    @Override
    public Integer getRetailLocationId()
    {
        return Integer.valueOf(_xenvConfig.getStoreNumber());
    }

    @Override
    public String getUserId()
    {
        // An empty string, never null, is supplied as the user ID.
        return "";
    }

    @Override
    public Long getWorkstationId()
    {
        return _xenvConfig.getRegisterNumber();
    }

    @Override
    public boolean isTraining()
    {
        // Training mode is always reported as off.
        return false;
    }
}
