/*
 * Applies one edit (add, insert or delete) with a single configured value to each named property
 * of a properties file, and reports the outcome per property. Subclasses supply only the target
 * through getFile. runAtomImpl opens a PropertyFileUpdater on that file and passes every property
 * name to handleProperty. handleProperty reads the current setting, computes the new one with the
 * chosen EditAction and stores it. The per-property messages are then joined into one success
 * result.
 */
package oracle.retail.xenvironment.atoms.configpath;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.PropertyFileUpdater;

public abstract class AbstractEditConfigPath extends Atom {

	public static final String PROPERTIES = "properties";
	public static final String ACTION = "action";
	public static final String VALUE = "value";

	protected abstract File getFile() throws IOException;

	@Override
	protected final ActionResult runAtomImpl() throws IOException {
		try (PropertyFileUpdater up = new PropertyFileUpdater(getFile(), (k, v) -> {
			// do nothing with callback, same for all implementations
		})) {
			return ActionResult.success(Arrays.stream(props())
					.map(prop -> handleProperty(up, prop))
					.collect(Collectors.joining(" ", "Processing " + getFile() + ": ", "")));
		}
	}

	@Override
	protected void validateConfigs() {
		getAction();
		// Action, value and property list are all required; getAction runs before these checks.
		assertSet(ACTION);
		assertSet(VALUE);
		assertSet(PROPERTIES);
	}

	private EditAction getEditAction() {
		// Enum valueOf matches the constant name exactly, so the action must be spelled ADD,
		// INSERTED or DELETE; any other text throws IllegalArgumentException.
		return EditAction.valueOf(config().get(ACTION));
	}

	private String getValue() {
		return config().get(VALUE);
	}

	private String handleProperty(PropertyFileUpdater up, String prop) {
		// A property missing from the file is edited as if its setting were an empty string.
		String setting = up.getString(prop, "");
		String value = getValue();
		String modified = getEditAction().apply(setting, value);
		// setProperty returns true when it changed the value; false selects the "was already" wording.
		String pattern = up.setProperty(prop, modified)
				? "Value ''{0}'' {1} in {2}."
				: "Value ''{0}'' was already {1} in {2}.";
		// In MessageFormat the doubled quotes print as single quotes, e.g. "Value 'x' added in
		// my.path." or "Value 'x' was already added in my.path.".
		return MessageFormat.format(pattern, value, getEditAction().getActionName(), prop);
	}

	private String[] props() {
		return config().array(PROPERTIES);
	}

	private enum EditAction implements BiFunction<String, String, String> {
		ADD {
			@Override
			public String apply(String argSetting, String argValue) {
				// When the whole value already occurs in the setting, nothing changes. Otherwise
				// each non-empty colon-separated entry of the value that is not already an entry
				// of the setting is appended after a colon. Example: setting "a:b" with value
				// "b:c" skips b and gives "a:b:c".
				if (argSetting.contains(argValue)) {
					return argSetting;
				} else {
					List<String> configPathEntriesFromArgs = Arrays.asList(argSetting.split(":"));
					StringBuilder configPathToAdd = new StringBuilder();
					for (String configPathEntry : argValue.split(":")) {
						if (!configPathEntry.isEmpty() && !configPathEntriesFromArgs.contains(configPathEntry)) {
							configPathToAdd.append(':').append(configPathEntry);
						}
					}
					return argSetting + configPathToAdd;
				}
			}

			@Override
			String getActionName() {
				return "added";
			}
		},
		INSERTED {
			@Override
			public String apply(String argSetting, String argValue) {
				if (argSetting.contains(argValue)) {
					return argSetting;
				} else {
					// The value is prepended with no separator added, so the caller supplies any
					// colon itself; e.g. value "a:" with setting "b" gives "a:b".
					return argValue + argSetting;
				}
			}

			@Override
			String getActionName() {
				return "inserted";
			}
		},
		DELETE {
			@Override
			public String apply(String argSetting, String argValue) {
				if (argSetting.contains(argValue)) {
					// String.replace removes every occurrence, e.g. setting "a:b:c" with value
					// ":b" gives "a:c".
					return argSetting.replace(argValue,"");
				} else {
					return argSetting;
				}
			}

			@Override
			String getActionName() {
				return "deleted";
			}
		};

		abstract String getActionName();
	}

}
