package oracle.retail.xenvironment.atoms;

import dtv.util.config.ConfigException;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.Action;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionOptions;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.ConfigSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for one step of an Action. init must be called before runAtom, because config access
 * and helper actions depend on the state it sets.
 */
public abstract class Atom {

  /** Config key: warnonly */
  public static final String WARNONLY = "warnonly";
  public static final String ACTION_RESULT_CHANGE = "action_result_change";

  /** Atom Logger */
  private static final Logger LOG = LogManager.getLogger();
  @Inject
  private ActionFactory _actionFactory;

  private ConfigSet _configs;
  private ActionOptions _actionOptions;
  private Action _action;

  /**
   * Processes an incoming count (value) for the purposes of switching between a single and plural
   * grammatical forms. This method evaluates the total count and returns the corresponding label -
   * singular or plural.
   *
   * @param argCount Total value to evaluate for singular or plural.
   * @param argCaseSingular The singular label.
   * @param argCasePlural The plural label.
   *
   * @return The singular or plural label.
   */
  protected static final String getPluralString(final int argCount,
      final String argCaseSingular, final String argCasePlural) {
    // Only exactly 1 takes the singular, so 0 and negative counts get the plural.
    if (argCount == 1) {
      return argCaseSingular;
    }
    return argCasePlural;
  }

  /**
   * Asserts that not more than one listed setting is set. If more than one setting is set, an
   * exception is thrown.
   *
   * @param argSettings at least one config key.
   */
  public final void assertNotMoreThanOneSet(final String... argSettings) {
    _configs.assertNotMoreThanOneSet(argSettings);
  }

  /**
   * Asserts that exactly one of the listed settings is set.
   *
   * @param argSetting at least one config key.
   */
  public final void assertOneSet(final String... argSetting) {
    _configs.assertOneSet(argSetting);
  }

  /**
   * Asserts that the specified setting is set. If not set, an exception is thrown.
   *
   * @param argSetting a config key.
   *
   */
  public final void assertSet(final String argSetting) throws ConfigException {
    _configs.assertSet(argSetting);
  }

  /**
   * Initializes the Atom, preparing this instance for {@link #runAtom()}.
   *
   * @param argAction the Action that is initializing the atom.
   * @param argActionOptions the Action options applied to the initializing action.
   * @param argParams parameters used to configure the atom
   */
  public final void init(final Action argAction, final ActionOptions argActionOptions,
      final Map<String, String> argParams) {
    LOG.trace(() -> getClass().getSimpleName()
        + ".init(action=[" + argAction
        + "],actionOptions=[" + argActionOptions
        + "],params=[" + argParams
        + "])");
    _actionOptions = argActionOptions;
    _action = argAction;
    _configs = new ConfigSet(argParams);
  }

  /**
   * Runs the Atom. Validates the configuration first, then executes runAtomImpl; any exception
   * thrown is turned into an error result.
   *
   * @return ActionResult indicating the result of the Atom's execution.
   */
  public final ActionResult runAtom() {
    // A configuration error returns at once, and runAtomImpl is never reached.
    try {
      validateConfigs();
    } catch (Throwable ex) {
      final String msg =
          "Configuration error detected for atom [" + _configs.get("class") + " :: "
              + getClass().getName() + "] " + ex.toString();
      LOG.error(msg, ex);
      // State translations from the atom's config are applied to this configuration-error result.
      return ActionResult.error(msg, ex).processStateTranslations(_configs);
    }

    ActionResult result;
    // Throwable is caught, so even Errors from a subclass come back as an error result instead of
    // propagating.
    try {
      result = runAtomImpl();
    } catch (Throwable ex) {
      result = ActionResult.error(ex);
    }
    // The exception is logged at the level of the result's state, so a warning-level result is not
    // logged as an error.
    if (result.getException() != null) {
      LOG.catching(result.getActionState().getLevel(), result.getException());
    }

    return result;
  }

  @Override
  public String toString() {
    // Before init, _action is null and the resulting NullPointerException falls back to the
    // default toString.
    try {
      return getClass().getSimpleName() + "[" + _action.getActionDescriptor().getName() + "]";
    } catch (RuntimeException ex) {
      return super.toString();
    }
  }

  /**
   * Asserts that the specified setting is set to either "true" or "false" (ignoring case). If not,
   * an exception is thrown.
   *
   * @param argSetting a config key.
   */
  protected final void assertBooleanSet(final String argSetting) {
    // Checked first so that a missing key is reported as missing rather than as an invalid value.
    assertSet(argSetting);
    String value = _configs.get(argSetting);
    if (!("false".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))) {
      throw new ConfigException(argSetting + " is not one of \"true\" or \"false\"");
    }
  }

  /**
   * Allows subclasses to read the parameters used to configure this atom.
   *
   * @return the configuration settings for this atom
   */
  protected final ConfigSet config() {
    return _configs;
  }

  /**
   * Executes an Action.
   *
   * @param argActionName the name of the action to run
   * @return the ActionResult produced by the Action.
   */
  protected ActionResult executeHelperAction(String argActionName) throws NotFoundException {
    // Optional.of rejects null, so this fails if called before init.
    return _actionFactory.executeAction(argActionName,
        Optional.of(_actionOptions),
        Optional.of(_action));
  }

  /**
   * Gets the Action that initialized this atom.
   *
   * @return The Action that is initializing this atom.
   */
  protected final Action getAction() {
    return _action;
  }

  /**
   * Gets the ActionOptions used when this atom is being initialized.
   *
   * @return the ActionOptions passed to the initializing action.
   */
  protected final ActionOptions getActionOptions() {
    return _actionOptions;
  }

  /**
   * Gets the Action that initialized this atom.
   *
   * @return The Action that is initializing this atom.
   */
  protected Action getAtomAction() {
    return _action;
  }

  /**
   * Implements the specific Atom logic.
   *
   * @return ActionResult indicating the result of the Atom's execution.
   */
  protected abstract ActionResult runAtomImpl() throws Exception;

  /**
   * Allows subclasses to validate their configurations.
   */
  protected abstract void validateConfigs() throws Exception;

}
