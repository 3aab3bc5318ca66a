/*
 * Checks that the local clock agrees with Xcenter's within a configured tolerance. runAtomImpl
 * returns a warning when no Xcenter connection is configured. Otherwise it reads the delta and its
 * unit from config, asks Xcenter for its time and hands both times to isInSync. A failed request
 * gives a warning, not an error. When Xcenter returns no time, the local clock is only checked
 * against the application's build date. validateConfigs checks only the unit, which must match a
 * CalendarField constant after upper-casing.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.CalendarField;
import dtv.util.DateUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.xcenter.IXcenterServices;
import oracle.retail.xenvironment.xcenter.datetime.ValidateSystemDateTimeServiceRequest;
import oracle.retail.xstore.BaseVersion;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compares the local system date-time with that of Xcenter and reports success only if they are in sync.
 *
 */
public class CheckSystemDateTime extends Atom {

    public static final String ACCEPTABLE_DELTA = "acceptable_delta";

    public static final String ACCEPTABLE_DELTA_UNIT = "acceptable_delta_unit";

    private static final Logger LOG = LogManager.getLogger();

    /**
     * ISO 8601 with time zone; used only to format the times in log messages.
     */
    private static final FastDateFormat DF = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT;

    @Inject private XenvConfig _xenvConfig;
    @Inject private IXcenterServices _xcenterServices;

    private static Date addTimeDelta(Date argDate, int argDelta, CalendarField argTimeUnit) {
        return DateUtils.dateAdd(argTimeUnit, argDelta, argDate);
    }

    /**
     * The window is inclusive: only a local time strictly before the lower bound or strictly after
     * the upper bound fails. For example, with Xcenter at 12:00:00 and a delta of 5 in seconds,
     * the window is 11:59:55 to 12:00:05, so a local 12:00:05 passes and 12:00:06 fails.
     */
    private static boolean isInSync(Date argXcenterDateTime, Date argLocalDateTime, int argDelta, CalendarField argTimeUnit) {
        if (argXcenterDateTime == null) {
            // Without an Xcenter date time, the local date time only has to be at or after the build date.
            Date buildDate = DateUtils.parseIso(BaseVersion.getBuildDateString());
            String logMessage = "Local system datetime: " + DF.format(argLocalDateTime) + ". Application build datetime: " + DF.format(buildDate) + ".";
            // With no Xcenter time to compare against, a local clock earlier than the build date
            // is the only case rejected; any later time passes.
            if (argLocalDateTime.before(buildDate)) {
                LOG.error(() -> "Local system datetime is out of sync. " + logMessage);
                return false;
            }
            LOG.debug(() -> "Received no response from Xcenter. " + logMessage);
            return true;
        }
        // The negated delta moves the lower bound back by the same amount that the upper bound
        // moves forward.
        Date lowerRangeOfXcenterDateTime = addTimeDelta(argXcenterDateTime, -argDelta, argTimeUnit);
        Date upperRangeOfXcenterDateTime = addTimeDelta(argXcenterDateTime, argDelta, argTimeUnit);
        String logMessage = "Local system datetime: " + DF.format(argLocalDateTime) + ". Xcenter's system datetime: "
                + DF.format(argXcenterDateTime) + ". Acceptable delta in " + argTimeUnit + "s: " + '\u00b1' + argDelta
                + ".";
        if (argLocalDateTime.before(lowerRangeOfXcenterDateTime) || argLocalDateTime.after(upperRangeOfXcenterDateTime)) {
            LOG.error("Local system datetime is out of sync. " + logMessage);
            return false;
        }
        LOG.debug(logMessage);
        return true;
    }

    @Override
    protected ActionResult runAtomImpl() throws InterruptedException, IOException {
        if (!XenvConfig.isXcenterConnectionConfigured()) {
            return ActionResult.warning("Xcenter connection has not been configured, date/time check will be skipped.");
        }
        // Captured once and used both in the request sent to Xcenter and in the comparison
        // afterwards, so both refer to the same instant.
        Date localDateTime = Calendar.getInstance().getTime();
        int acceptableDelta = getAcceptableDelta();
        CalendarField acceptableDeltaUnit = getAcceptableDeltaUnit();
        Date xcenterDateTime;
        // Any exception from building or sending the request becomes a warning, so an unreachable
        // Xcenter is never reported as out of sync.
        try {
            ValidateSystemDateTimeServiceRequest request = new ValidateSystemDateTimeServiceRequest(_xenvConfig, localDateTime, acceptableDelta, acceptableDeltaUnit);
            xcenterDateTime = _xcenterServices.getSystemDateTime(request);
        } catch (Exception ex) {
            return ActionResult.warning("Unable to get configuration parameters to check Xcenter.", ex);
        }
        return isInSync(xcenterDateTime, localDateTime, acceptableDelta, acceptableDeltaUnit)
                ? ActionResult.success("Local system date time is up to date.")
                : ActionResult.error("Local system date is out of sync.");
    }

    @Override
    protected void validateConfigs() {
        // Called only for its side effect: an unknown unit name throws here, when configs are
        // validated, instead of at run time.
        getAcceptableDeltaUnit();
    }

    /**
     * Parsed on each call with no default, so the delta must be set to an integer; a non-numeric
     * value throws from runAtomImpl before the request is built.
     */
    private int getAcceptableDelta() {
        return Integer.parseInt(config().get(ACCEPTABLE_DELTA));
    }

    private CalendarField getAcceptableDeltaUnit() {
        // Upper-casing lets the configured unit be written in any letter case.
        return CalendarField.valueOf(config().get(ACCEPTABLE_DELTA_UNIT).toUpperCase());
    }

}
