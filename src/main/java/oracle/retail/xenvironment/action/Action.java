/*
 * Base class for configured actions that run either on the calling thread through execute or
 * asynchronously through route on the factory's thread pool. Each instance merges parameters from
 * its descriptor with optional message field values. execute gates the run through validate,
 * writes running and resume markers, takes a name lock unless concurrent runs are allowed, and
 * hands the real work to the subclass's executeImpl. Afterwards it translates the result's state
 * and rewrites warning and error markers. It then notifies Xstore, the action tracker, the UI
 * footer and optionally XCenter, and records the business date for once-per-date actions. The
 * ActionFactory supplies the collaborators: locked-action registry, marker helper, properties,
 * thread pool and messengers.
 */
package oracle.retail.xenvironment.action;

import dtv.data2.security.DtvSecurityManager;
import dtv.ipc.ActionState;
import dtv.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.LockedActionException;
import oracle.retail.xenvironment.config.AbstractConfigSet;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvContainerUtils;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Action {
    /**
     * Parameter keys. Some are read only from the descriptor's local map and others from the
     * combined map, so only the latter can be changed by message field values; each getter below
     * shows which map it uses.
     */
    public static final String DENY_ACTIONS = "deny_actions";
    public static final String RESUME_ON_STARTUP = "resume-on-startup";
    public static final String ONCE_PER_BUSINESS_DATE = "once_per_business_date";
    public static final String ONLY_FOR_CONTAINER = "only_for_container";
    public static final String ONLY_FOR_XSERVICES_CONTAINER = "only_for_xservices_container";
    public static final String DISABLED = "disabled";
    public static final String DISABLED_WHEN_SERVICE = "disabled_when_service";
    public static final String DISABLED_IF_IN_CONTAINER = "disabled_if_in_container";
    public static final String DISABLED_FOR_XSERVICES_CONTAINER = "disabled_for_xservices_container";
    public static final String XSTORE_CODE_OFFSET = "xcode";
    public static final String XSTORE_STEP_NAME = "xname";
    public static final String PERMITTED_START_TIMES = "permitted_start_times";
    public static final String MARKER = "marker";
    public static final String WARNMARKER = "warnmarker";
    public static final String ERRMARKER = "errmarker";
    public static final String DENYMARKERS_REGEX = "denymarkers";
    public static final String ALLOWMARKERS_REGEX = "allowmarkers";
    public static final String CONCURRENT_OK = "concurrent_ok";
    public static final String DRSAFE = "drsafe";
    public static final String XCENTER_EVENT_LOG_CATEGORY = "xcenter_event_log_category";
    public static final String DO_NOT_REPORT_TO_XCENTER = "do_not_report_to_xcenter";
    /**
     * Message used whenever writing, erasing or saving a marker or date file throws during
     * execute.
     */
    private static final String MSG_MARKER_IO_EXCEPTION = "Something is wrong with the computer on which Xenvironment is running. A marker file was unable to be manipulated.";

    private static final Logger LOG = LogManager.getLogger(Action.class);

    /**
     * Checks the execute permission context; route checks the separate XenvRouteAction context
     * before queuing work.
     */
    public static void checkAccessExecute() { checkAccess("XenvExecuteAction"); }

    private static void checkAccess(String argContext) {
        DtvSecurityManager.getInstance().isAllowed(argContext);
    }

    private static void checkAccessRoute() { checkAccess("XenvRouteAction"); }

    private final ActionDescriptor _actionDescriptor;
    private final ActionFactory _actionFactory;
    /**
     * Local parameters overlaid with the message-derived parameters, wrapped unmodifiable so every
     * config-set view reads the same fixed snapshot.
     */
    private final Map<String, String> _combinedParamMap;
    private final Map<String, String> _localParamMap;
    /**
     * Config-set views over the two maps; _combinedParams and _params both read the combined map,
     * while _localParams never sees message field values.
     */
    private final AbstractConfigSet _localParams = new AbstractConfigSet() {
        @Override protected String getImpl(String argSetting) { return _localParamMap.get(argSetting); }
    };
    private final AbstractConfigSet _combinedParams = new AbstractConfigSet() {
        @Override protected String getImpl(String argSetting) { return _combinedParamMap.get(argSetting); }
    };
    private final AbstractConfigSet _params = new AbstractConfigSet() {
        @Override protected String getImpl(String argSetting) { return _combinedParamMap.get(argSetting); }
    };
    /**
     * Name of the thread running execute, shown by toString; set on entry and cleared on
     * completion only when concurrent runs are not allowed, so concurrent_ok actions keep the last
     * name.
     */
    private String _threadName;

    /**
     * Rejects a descriptor whose type differs from the subclass's getActionType. Message field
     * values become a second parameter map added with putAll after the local values, so on a
     * shared key the message-derived value wins; with a null message map the combined map equals
     * the local one.
     */
    Action(ActionDescriptor argActionDescriptor, Map<String, String> argMessageFieldValueMap, ActionFactory argActionFactory) {
        if (argActionDescriptor.getType() != getActionType()) {
            throw new IllegalArgumentException(argActionDescriptor.getType().toString());
        }

        _actionDescriptor = argActionDescriptor;
        _actionFactory = argActionFactory;

        _localParamMap = argActionFactory.getXenvProperties().createParameterMap(_actionDescriptor);

        Map<String, String> combinedParamMap = new HashMap<>(_localParamMap);

        if (argMessageFieldValueMap != null) {
            combinedParamMap.putAll(actionFactory().getXenvProperties().createParameterMap(_actionDescriptor, argMessageFieldValueMap));
        }

        _combinedParamMap = Collections.unmodifiableMap(combinedParamMap);
    }

    public ActionDescriptor getActionDescriptor() {
        return _actionDescriptor;
    }

    public final void route() { route(ActionOptions.normal()); }

    /**
     * Returns at once; the ActionResult from execute is not handed back, so its effects show only
     * through markers, tracker, logs and messages.
     */
    public final void route(final ActionOptions argActionOptions) {
        checkAccessRoute();
        LOG.info(() -> "Asynchronously routing action '" + this + "'.");
        _actionFactory.getThreadPool().execute(() -> execute(argActionOptions));
    }

    @Override
    public String toString() {
        // Read once into a local so a clear by the running thread between the null check and the
        // concatenation cannot change the output.
        String threadName = _threadName;
        return _actionDescriptor.getName() + "(" + getActionType() + ")" + (threadName == null ? "" : ":[" + threadName + "]");
    }

    /**
     * Determine if the action is to be reported to XCenter
     *
     * @param argActionState
     *     the action state
     *
     * @return true, if the action is to be reported
     */
    protected abstract boolean shouldReportToXcenter(ActionState argActionState);

    /**
     * True when the action is marked drsafe locally or the system is not in disaster recovery
     * mode; validate disables the action otherwise.
     */
    protected boolean validateDrMode() {
        return isDrSafe() || !actionFactory().getSystemState().isInDisasterRecoveryMode();
    }

    final ActionFactory actionFactory() {
        return _actionFactory;
    }

    final AbstractConfigSet combinedParams() {
        return _combinedParams;
    }

    final void eraseMarker(File argMarker) throws IOException {
        actionFactory().getMarkerHelper().eraseMarker(argMarker);
    }

    /**
     * Runs the action on the calling thread and returns its final result. A null from validate
     * means the action is eligible; a non-null result skips the run body but still goes through
     * state translation, marker setup, Xstore status, tracker completion and flow logging below.
     */
    final ActionResult execute(final ActionOptions argActionOptions) {
        argActionOptions.flowLog(LOG, Level.INFO, ActionOptions.FlowLogPrefix.START, toString());
        _threadName = Thread.currentThread().getName();
        ActionResult actionResult = validate(argActionOptions);

        if (actionResult == null) {
            try {
                try {
                    // creating the marker file marks the beginning of the action
                    createRunningMarker();
                    // The resume marker is only written when resume-on-startup is set, and
                    // setupResultMarkers leaves it in place after an ERROR result.
                    createResumeMarker();

                    // Xstore is told the action started before the name lock is taken, so this
                    // status is sent even if locking then fails.
                    sendActionStatusToXstore(ActionState.NEW);

                    // Add this action name to the running actions list
                    // this allows a check to make sure we don't run the same action at the same time
                    addToRunningActionListIfNeeded();

                    // add to the action tracker so it shows it running
                    actionFactory().getActionTracker().startAction(this);
                    LOG.debug("Currently running actions: " + actionFactory().getLockedActions());
                    // Exceptions other than those caught just below go to the outer catch, which
                    // builds an error result from the throwable.
                    actionResult = executeImpl(argActionOptions);
                } catch (final ConcurrentModificationException ex) {
                    final String message = "Somehow the action '" + this + "' is already running, yet an additional run attempt has been made "
                                          + "even though concurrent executions are not allowed with this action.";
                    LOG.error(message, ex);
                    actionResult = ActionResult.error(message);
                } catch (final IOException ex) {
                    // Marker write failures become an ERROR result carrying the exception.
                    actionResult = ActionResult.error(MSG_MARKER_IO_EXCEPTION, ex);
                }

                // Reporting happens before the state translations below, so XCenter receives the
                // untranslated state and message.
                if (shouldReportToXcenter(actionResult)) {
                    try {
                        actionFactory().getEventQueue().persistMessage(actionFactory().getEventLogMessageFactory()
                            .getNewXcenterEventLogMessage(actionResult.getMessage(), getXcenterEventLogCategory(), actionResult.getActionState()));
                    } catch (IOException e) {
                        LOG.catching(e);
                    }
                }

                // Update the action's data files to indicate that it completed
                try {
                    // The business date is recorded only for once-per-date runs that did not end
                    // in ERROR, so a failed run can be retried on the same date; a failure to save
                    // replaces the result with an error.
                    if (runOncePerBusinessDate() && actionResult.getActionState() != ActionState.ERROR) {
                        actionFactory().getActionEligibilityHelper().saveLastKnownBusinessDate(getBusinessDate(), getLastKnownBusinessDateFile());
                    }
                } catch (final IOException | JAXBException ex) {
                    actionResult = ActionResult.error(MSG_MARKER_IO_EXCEPTION, ex);
                }
            } catch (Throwable ex) {
                LOG.catching(Level.FATAL, ex);
                if (actionResult == null) {
                    actionResult = ActionResult.error(ex);
                }
            } finally {
                // Runs whenever validation passed, releasing the name lock so later runs are not
                // rejected as already running.
                removeFromRunningActionListIfNeeded();
            }
        }

        try {
            // Translations are configured through the combined parameters and may change the
            // state, so markers, Xstore status, tracker and log all use the translated result.
            actionResult = actionResult.processStateTranslations(_params);
            // An IOException here, like any other failure in this block, is only logged; the
            // result is still returned.
            setupResultMarkers(actionResult);

            sendActionStatusToXstore(actionResult.getActionState());

            actionFactory().getActionTracker().completeAction(this, actionResult);

            if (argActionOptions.isUpdateUi()) {
                setFooterStatus(actionResult);
            }

            // Flow-log prefix from the final state: DISABLED gives SKIPPED, SUCCESS gives
            // COMPLETE, ERROR gives ERROR, and every other state gives WARN.
            final ActionOptions.FlowLogPrefix prefix;
            if (actionResult.getActionState() == ActionState.DISABLED) {
                prefix = ActionOptions.FlowLogPrefix.SKIPPED;
            } else if (actionResult.getActionState() == ActionState.SUCCESS) {
                prefix = ActionOptions.FlowLogPrefix.COMPLETE;
            } else if (actionResult.getActionState() == ActionState.ERROR) {
                prefix = ActionOptions.FlowLogPrefix.ERROR;
            } else {
                prefix = ActionOptions.FlowLogPrefix.WARN;
            }
            final Throwable exception = actionResult.getException();
            argActionOptions.flowLog(LOG, actionResult.getActionState().getLevel(), prefix,
                toString() + " --> " + actionResult.getActionState() + ": " + actionResult.getMessage()
                    + (exception == null ? "" : " [exception=" + exception + "]"));
        } catch (Throwable ex) {
            LOG.catching(Level.FATAL, ex);
        }

        // A disabled result clears this action's log-step markers through the marker helper.
        if (actionResult.isDisabled()) {
            MarkerHelper markerHelper = actionFactory().getMarkerHelper();
            markerHelper.eraseAllLogStepMarkers(getActionDescriptor());
        }

        return actionResult;
    }

    abstract ActionResult executeImpl(final ActionOptions argActionOptions);

    abstract ActionType getActionType();

    final Map<String, String> getCombinedParamMap() {
        return _combinedParamMap;
    }

    final String getLocalParam(String argName) {
        return localParams().get(argName);
    }

    /**
     * Builds a fresh map from the properties on each call rather than returning the stored local
     * map.
     */
    final Map<String, String> getLocalParamMap() {
        return actionFactory().getXenvProperties().createParameterMap(_actionDescriptor);
    }

    final AbstractConfigSet getParamMap() {
        return _params;
    }

    /**
     * Read from local parameters only, so a message field cannot mark an action drsafe.
     */
    final boolean isDrSafe() {
        return localParams().bool(DRSAFE);
    }

    final AbstractConfigSet localParams() {
        return _localParams;
    }

    /**
     * Checks eligibility in a fixed order and returns the first failing check as a DISABLED result
     * with its footer status key, or null when every check passes. Order matters: a disabled
     * action reports '_disabled' even if it is also already running. Subclasses can override this
     * package-private method.
     */
    ActionResult validate(final ActionOptions argActionOptions) {
        if (isDisabled()) {
            return ActionResult.disabled("'" + toString() + "' is disabled.", "_disabled");
        }

        if (actionFactory().getXenvConfig().isRunningAsService() && isDisabledWhenService()) {
            return ActionResult
                .disabled("'" + toString() + "' is disabled when Xenvironment is running as a service.", "_disabledWhenEngineIsRunningAsService");
        }

        // Both container flags come from the combined parameters; with only_for_container and
        // disabled_if_in_container both set, a run inside a container passes this check and is
        // disabled by the next one.
        if (isOnlyForContainer() && !XenvContainerUtils.isRunningInsideContainer()) {
            return ActionResult.disabled("'" + toString() + "' is disabled when Xenvironment is not running on a container environment.",
                "_disabledWhenIsNotOnContainer");
        }

        if (isDisabledForContainers() && XenvContainerUtils.isRunningInsideContainer()) {
            return ActionResult.disabled("'" + toString() + "' is disabled when Xenvironment is running on a container environment.",
                "_disabledWhenIsOnContainer");
        }

        if (isDisableConsideringXservicesContainers()) {
            return ActionResult.disabled("'" + toString() + "' is disabled when Xenvironment is not running on a Xservices container environment.",
                "_disabledWhenXservicesIsNotOnContainer");
        }

        if (isDisabledForXservicesContainersEnvironment()) {
            return ActionResult.disabled("'" + toString() + "' is disabled when Xenvironment is running on a Xservices container environment.",
                "_disabledWhenXservicesIsOnContainer");
        }

        // Applies only during a rolling close with once_per_business_date set; the stored date
        // file is compared with the current business date.
        if (runOncePerBusinessDate()) {
            if (ActionEligibilityHelper.hasAlreadyRunToday(getBusinessDate(), getLastKnownBusinessDateFile())) {
                return ActionResult.disabled(
                    "'" + toString() + "' has already run for the current business date [" + getBusinessDate() + "]",
                    "_alreadyRunForCurrentBusinessDate");
            }
        }

        if (!validateDrMode()) {
            return ActionResult.disabled("'" + toString() + "' is not marked as drsafe and will not be executed during disaster recovery.",
                "_notMarkedAsDisasterRecoverySafe");
        }

        if (!actionFactory().getMarkerHelper().checkAllowDenyMarkers(getAllowMarkersRegex(), getDenyMarkers())) {
            return ActionResult.disabled("Allow/deny marker conditions not met for '" + this + "'.", "_allowDenyMarkerNotMet");
        }

        if (!canRunAtThisTime()) {
            return ActionResult.disabled("'" + this + "' is not allowed to run at this time.", "_notAllowedToRunThisTime");
        }

        // Only a peek at the registry; the name is actually locked later by
        // addToRunningActionListIfNeeded in execute.
        if (!getConcurrentOk()) {
            if (actionFactory().getLockedActions().peekAction(_actionDescriptor.getName())) {
                return ActionResult.disabled("'" + toString() + "' is already running, and cannot be run again.", "_alreadyRunning");
            }
        }

        if (!checkDenyActions()) {
            return ActionResult.disabled("Deny action conditions not met for action " + _actionDescriptor.getName(), "_denyActionsRunning");
        }

        return null;
    }

    /**
     * Locks the action name in the factory's registry unless concurrent_ok is set, and logs the
     * registry contents either way.
     */
    private void addToRunningActionListIfNeeded() throws LockedActionException {
        // Add this action name to the running actions list
        // this allows a check to make sure we don't run the same action
        // at the same time.
        if (!getConcurrentOk()) {
            actionFactory().getLockedActions().addAction(_actionDescriptor.getName());
        } else {
            LOG.debug("This action is allowed to run more than one instance concurrently - concurrency check disabled.");
        }
        LOG.info("Currently running actions (pre) [" + _actionDescriptor.getName() + "]: " + actionFactory().getLockedActions());
    }

    // checks permitted start times property to see if this atom should run at the
    // current time.
    private boolean canRunAtThisTime() {
        // Starts false so any parse or date error caught at the end denies the run. The value is a
        // ';'-separated list of 'day,hh:mm,hours' sets, optionally prefixed by one '!' that
        // inverts the outcome. Example: 'mon,22:00,4' checked on a Tuesday at 01:00 finds Monday
        // one day back, builds Monday 22:00 to Tuesday 02:00, and allows the run.
        boolean okayToRun = false;

        try {
            String permittedStartTimes = getPermittedStartTimes();

            if (permittedStartTimes == null) {
                // No permitted_start_times setting means no time restriction.
                return true;
            }

            // A '!' anywhere after the first character is rejected; starting the search at index 1
            // keeps a leading '!' allowed.
            if (permittedStartTimes.indexOf("!", 1) != -1) {
                throw new ParseException(
                    "The " + PERMITTED_START_TIMES + " configuration only supports the negate operator (!) as the first character.", 1);
            }

            LOG.debug("Checking if atom can run at this time.");
            LOG.debug("Permitted times: " + permittedStartTimes);

            Map<String, Integer> daysofweek = new HashMap<>();
            daysofweek.put("mon", Calendar.MONDAY);
            daysofweek.put("tue", Calendar.TUESDAY);
            daysofweek.put("wed", Calendar.WEDNESDAY);
            daysofweek.put("thu", Calendar.THURSDAY);
            daysofweek.put("fri", Calendar.FRIDAY);
            daysofweek.put("sat", Calendar.SATURDAY);
            daysofweek.put("sun", Calendar.SUNDAY);
            // '*' maps to -1, meaning every day; unknown day names map to null and are rejected
            // below.
            daysofweek.put("*", -1);

            // check for the 'negate' character
            boolean negate = false;
            if (permittedStartTimes.charAt(0) == '!') {
                negate = true;
                permittedStartTimes = permittedStartTimes.substring(1);
            }

            String[] timesets = permittedStartTimes.split(";");
            LOG.debug("Timesets: " + Arrays.toString(timesets));

            boolean found = false;
            String strRange = null;
            SimpleDateFormat format = null;
            Date currentDateTime = new Date();
            Date workingDate = null;

            // The first matching set decides the outcome and ends the loop; later sets are not
            // examined.
            for (String timeset : timesets) {
                LOG.debug("Time set: " + timeset);

                String dayofweek;
                Integer day, hour, minute, hours;
                try {
                    // Fewer than three comma parts or a missing ':' throws
                    // ArrayIndexOutOfBoundsException, which is not caught here but by the outer
                    // handler, so the action does not run.
                    String[] timeParts = timeset.split(",");
                    dayofweek = timeParts[0];
                    String sHourAndMinute = timeParts[1];
                    String sHours = timeParts[2];
                    day = daysofweek.get(dayofweek);

                    if (day == null) {
                        throw new ParseException("Valid days are: mon, tue, wed, thu, fri, sat, sun, or * for all days.", 1);
                    }

                    hour = Integer.valueOf(sHourAndMinute.split(":")[0]);
                    minute = Integer.valueOf(sHourAndMinute.split(":")[1]);
                    hours = Integer.valueOf(sHours);
                } catch (NumberFormatException ignored) {
                    throw new ParseException("Please make sure " + PERMITTED_START_TIMES + " is in the following format: dayofweek,hh:mm,hours", 1);
                }

                LOG.debug("Day: " + day);
                LOG.debug("Hour: " + hour);
                LOG.debug("Minute: " + minute);
                LOG.debug("Hours: " + hours);

                // if we're parsing any day try to find the date for the day
                if (day != -1) {
                    final Calendar cal = Calendar.getInstance();
                    // find the most recent date (today or within the previous 6 days) that corresponds to the requested day of the week
                    for (int dayOffset = 0; dayOffset < 7; dayOffset++) {
                        workingDate = DateUtils.addDays(currentDateTime, -dayOffset);
                        cal.setTime(workingDate);

                        if (cal.get(Calendar.DAY_OF_WEEK) == day) {
                            break;
                        }
                    }
                } else {
                    // For '*' the window starts today and is moved back a day below if that start
                    // is still in the future.
                    workingDate = new Date(currentDateTime.getTime());
                }

                final Calendar cal = Calendar.getInstance();
                LOG.debug(dayofweek + ": " + workingDate);
                Date startDateTime = new Date(workingDate.getTime());
                cal.setTime(startDateTime);
                // Keeps the found date and replaces its time of day with the configured start,
                // zeroing seconds and milliseconds; the end is start plus the configured hours,
                // which may cross midnight or span several days.
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                startDateTime = cal.getTime();
                LOG.debug("Start: " + startDateTime);
                Date endDateTime = DateUtils.addHours(startDateTime, hours);
                LOG.debug("End: " + endDateTime);

                // Example: '*,23:00,2' checked at 00:30 first gives today 23:00, which is after
                // now, so the window becomes yesterday 23:00 to today 01:00 and contains the
                // current time.
                if ((day == -1) && (startDateTime.after(currentDateTime))) {
                    startDateTime = DateUtils.addDays(startDateTime, -1);
                    endDateTime = DateUtils.addDays(endDateTime, -1);
                }

                // Both window bounds are inclusive.
                if (startDateTime.compareTo(currentDateTime) <= 0 && currentDateTime.compareTo(endDateTime) <= 0) {
                    found = true;
                }

                // build the string range for logging
                if (day == -1) {
                    int num_days = hours / 24;
                    String plural = (num_days == 1 ? "day" : "days");
                    format = new SimpleDateFormat("hh:mm");
                    strRange = format.format(startDateTime) + " - +" + num_days + plural + format.format(endDateTime);
                } else {
                    format = new SimpleDateFormat("E hh:mm");
                    strRange = format.format(startDateTime) + " - " + format.format(endDateTime);
                }
                // Reassigned so the messages about the current time always show weekday and time.
                format = new SimpleDateFormat("E hh:mm");

                if (found) {
                    // Falling inside a negated range blocks the run; inside a permitted range
                    // allows it.
                    if (negate) {
                        LOG.info("Current time " + format.format(currentDateTime) + " is within a negated time range " + strRange
                            + ", atom will not run.");
                    } else {
                        LOG.info("Current time " + format.format(currentDateTime) + " is within a permitted time range " + strRange
                            + ", atom will run.");
                        okayToRun = true;
                    }
                    break;
                }
            }

            // No set matched: a negated list allows the run, a plain list denies it, and the log
            // shows the last set's range.
            if (!found) {
                if (negate) {
                    LOG.info("Current time " + format.format(currentDateTime) + " is outside all negated time ranges, atom will run.");
                    okayToRun = true;
                } else {
                    LOG.info("Current time " + format.format(currentDateTime) + " is outside permitted time range " + strRange
                        + ", atom will not run.");
                }
            }
        } catch (Exception ex) {
            LOG.error("Error determining whether the action can run at this time. Check " + PERMITTED_START_TIMES + " for action "
                + _actionDescriptor.getName(), ex);
        }

        return okayToRun;
    }

    /**
     * Returns false as soon as any configured deny action is held in the lock registry by another
     * thread; an empty deny list always passes.
     */
    private boolean checkDenyActions() {
        List<String> denyActions = getDenyActions();

        for (String denyAction : denyActions) {
            if (actionFactory().getLockedActions().peekActionOutsideCurrentThread(denyAction)) {
                LOG.warn("Deny action [" + denyAction + "] in another thread, [" + _actionDescriptor.getName() + "] will not execute.");
                return false;
            }
        }

        return true;
    }

    /**
     * The resume marker name is the action name plus '.resume', resolved through the marker
     * helper; nothing is written unless resume-on-startup is set.
     */
    private void createResumeMarker() throws IOException {
        final File marker = getResumeMarker();
        if (marker != null) {
            LOG.debug(() -> "Creating resume marker file: " + marker);
            writeMarker(marker);
        }
    }

    /**
     * Written first in execute to show the action is running; skipped when no marker file results
     * from the configured name.
     */
    private void createRunningMarker() throws IOException {
        final File marker = getMarker();
        if (marker != null) {
            LOG.debug("Creating marker file: " + marker);
            writeMarker(marker);
        }
    }

    private String getAllowMarkersRegex() { return _localParams.get(ALLOWMARKERS_REGEX); }

    /**
     * Parses the combined parameter currentBusinessDate as an ISO local date; a missing or
     * malformed value throws.
     */
    private LocalDate getBusinessDate() { return LocalDate.parse(_params.get("currentBusinessDate")); }

    /**
     * Read from the combined parameters by both the lock-taking and lock-releasing steps, so they
     * agree on whether a lock exists.
     */
    private boolean getConcurrentOk() { return _params.bool(CONCURRENT_OK); }

    private List<String> getDenyActions() { return Arrays.asList(_localParams.array(DENY_ACTIONS)); }

    private String getDenyMarkers() { return _localParams.get(DENYMARKERS_REGEX); }

    private File getErrMarker() {
        return actionFactory().getMarkerHelper().getMarkerFile(_params.get(ERRMARKER));
    }

    /**
     * Relative path, so it resolves against the process working directory; one file per action
     * name.
     */
    private File getLastKnownBusinessDateFile() {
        return new File("res/data/last_run_" + _actionDescriptor.getName() + ".xml");
    }

    private File getMarker() {
        return actionFactory().getMarkerHelper().getMarkerFile(_localParams.get(MARKER));
    }

    private String getPermittedStartTimes() { return _localParams.get(PERMITTED_START_TIMES); }

    private File getResumeMarker() {
        return shouldResumeOnStartup() ? actionFactory().getMarkerHelper().getMarkerFile(_actionDescriptor.getName() + ".resume") : null;
    }

    private File getWarnMarker() {
        return actionFactory().getMarkerHelper().getMarkerFile(_params.get(WARNMARKER));
    }

    /**
     * Falls back to the supplied default category when the parameter is not set.
     */
    private String getXcenterEventLogCategory() { return getParamMap().get(XCENTER_EVENT_LOG_CATEGORY, () -> "dtv.xenvironment.task"); }

    /**
     * A negative offset turns off Xstore status messages in sendActionStatusToXstore.
     */
    private int getXstoreCodeOffset() { return _localParams.integer(XSTORE_CODE_OFFSET); }

    private String getXstoreStepName() { return _localParams.get(XSTORE_STEP_NAME); }

    /**
     * True when only_for_xservices_container is set but this is not an Xservices container.
     */
    private boolean isDisableConsideringXservicesContainers() {
        return isOnlyXservicesForContainer() && !XenvContainerUtils.isXservicesContainer();
    }

    private boolean isDisabled() { return _localParams.bool(DISABLED); }

    private boolean isDisabledForContainers() {
        return _params.bool(DISABLED_IF_IN_CONTAINER);
    }

    private boolean isDisabledForXservicesContainersEnvironment() {
        return isDisabledXservicesForContainers() && XenvContainerUtils.isXservicesContainer();
    }

    private boolean isDisabledWhenService() { return _localParams.bool(DISABLED_WHEN_SERVICE); }

    private boolean isDisabledXservicesForContainers() {
        return _params.bool(DISABLED_FOR_XSERVICES_CONTAINER);
    }

    private boolean isOnlyForContainer() {
        return _params.bool(ONLY_FOR_CONTAINER);
    }

    private boolean isOnlyXservicesForContainer() {
        return _params.bool(ONLY_FOR_XSERVICES_CONTAINER);
    }

    private void removeFromRunningActionListIfNeeded() {
        // Only remove the action name from running list if it was added!!
        if (!getConcurrentOk()) {
            actionFactory().getLockedActions().removeAction(_actionDescriptor.getName());
            LOG.info("Currently running actions (post) [" + _actionDescriptor.getName() + "]: " + actionFactory().getLockedActions());
            // given that this is used as part of the toString we set it to null to reflect
            // that it has completed running
            _threadName = null;
        }
    }

    /**
     * Needs both the combined isRollingClose flag and the local once_per_business_date flag;
     * validate uses it to skip repeat runs and execute to record the date.
     */
    private boolean runOncePerBusinessDate() {
        boolean isRollingClose = _params.bool("isRollingClose");
        boolean oncePerBusinessDate = _localParams.bool(ONCE_PER_BUSINESS_DATE);
        LOG.debug("Is rolling close? " + isRollingClose + ";" + "Once per business date? " + oncePerBusinessDate);
        return isRollingClose && oncePerBusinessDate;
    }

    /**
     * Sends nothing unless this node is lead, a step name is configured and the code offset is
     * non-negative.
     */
    private void sendActionStatusToXstore(ActionState argActionState) {
        // only the lead can send messages to Xstore.
        if (!actionFactory().getXenvConfig().isLead()) {
            return;
        }

        final String xstoreStepName = getXstoreStepName();
        if (StringUtils.isEmpty(xstoreStepName)) {
            return;
        }

        final int xstoreCodeOffset = getXstoreCodeOffset();
        if (xstoreCodeOffset < 0) {
            return;
        }

        try {
            final int numericActionState;
            // Result states add their numeric result to the offset; any other state, such as NEW
            // at start, sends the bare offset. Example: offset 100 with a numeric result of "2"
            // sends 102.
            switch (argActionState) {
                case SUCCESS:
                case WARNING:
                case ERROR:
                    numericActionState = xstoreCodeOffset + Integer.parseInt(argActionState.getNumericResult());
                    break;
                default:
                    numericActionState = xstoreCodeOffset;
                    break;
            }

            actionFactory().getMessageHelper().sendMessageToXstore(xstoreStepName, argActionState, numericActionState, "UNLOCK");
        } catch (Exception ex) {
            LOG.warn("Could not communicate with Xstore: " + ex.getLocalizedMessage());
            LOG.catching(Level.DEBUG, ex);
        }
    }

    private void setFooterStatus(final ActionResult argActionResult) {
        actionFactory().getUiMessenger().setFooterStatus(_actionDescriptor.getName(), argActionResult.getFooterStatusMessageKey());
    }

    /**
     * Rebuilds the marker set after each run: old warning and error markers and the running marker
     * are erased, then a fresh warning or error marker is written for that state.
     */
    private void setupResultMarkers(final ActionResult argActionResult) throws IOException {
        LOG.debug("setupResultMarkers - Action Name: " + _actionDescriptor.getName() + "\n" + "Warning Marker: " + getWarnMarker() + "\n"
                  + "Error Marker: " + getErrMarker());

        // Delete any pre-existing markers
        eraseMarker(getWarnMarker());
        eraseMarker(getErrMarker());

        // Remove the running marker now that the action has completed
        eraseMarker(getMarker());

        // Leaves the resume marker in place after an ERROR result so it survives for the
        // resume-on-startup setting; any other state removes it.
        if (argActionResult.getActionState() != ActionState.ERROR) {
            eraseMarker(getResumeMarker());
        }

        // Setup error and warning markers
        switch (argActionResult.getActionState()) {
            case WARNING:
                writeMarker(getWarnMarker(), argActionResult);
                break;
            case ERROR:
                writeMarker(getErrMarker(), argActionResult);
                break;
            default:
                break;
        }
    }

    /**
     * do_not_report_to_xcenter in the combined parameters overrides the subclass decision.
     */
    private boolean shouldReportToXcenter(ActionResult argActionResult) {
        if (getParamMap().bool(DO_NOT_REPORT_TO_XCENTER)) {
            return false;
        }

        return shouldReportToXcenter(argActionResult.getActionState());
    }

    private boolean shouldResumeOnStartup() { return _localParams.bool(RESUME_ON_STARTUP); }

    /**
     * Both overloads delegate to the marker helper, passing this action; the second also passes
     * the result for warning and error markers.
     */
    private void writeMarker(File argMarker) throws IOException {
        actionFactory().getMarkerHelper().writeMarker(this, argMarker);
    }

    private void writeMarker(File argMarker, ActionResult argActionResult) throws IOException {
        actionFactory().getMarkerHelper().writeMarker(this, argMarker, argActionResult);
    }
}
