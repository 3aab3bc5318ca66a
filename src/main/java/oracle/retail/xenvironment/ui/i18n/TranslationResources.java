/*
 * Looks up a key in the "translations" resource bundle for one fixed locale, searching the given
 * paths. When the bundle lacks the key, the key itself is returned.
 */
package oracle.retail.xenvironment.ui.i18n;

import dtv.i18n.DtvResourceBundle;
import dtv.util.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TranslationResources {

    /** Log4j2 logger */
    private static final Logger LOG = LogManager.getLogger(TranslationResources.class);

    private final DtvResourceBundle _langResources = DtvResourceBundle.getInstance("translations");
    private final Locale _locale;

    public TranslationResources(Locale locale) {
        this._locale = locale;
    }

    protected String getString(List<String> paths, final String argOriginalText) {
        // Null or empty text is returned as-is, without a lookup.
        if (StringUtils.isEmpty(argOriginalText)) {
            return argOriginalText;
        }
        try {
            // A MissingResourceException is logged and replaced by the original text, so callers
            // get the key back instead of an exception.
            return _langResources.getString(paths, argOriginalText, _locale);
        } catch (MissingResourceException mre) {
            LOG.warn("Missing Translation Resource: " + argOriginalText);
            return argOriginalText; // fall back to the untranslated value
        }
    }
}
