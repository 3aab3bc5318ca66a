package oracle.retail.xenvironment.ui.i18n;

import dtv.i18n.TranslationPaths;
import dtv.util.FileUtils;
import dtv.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static access to the translations of the current locale.
 */
public final class TranslationHelper {
    /** Log4j2 logger */
    private static final Logger LOG = LogManager.getLogger(TranslationHelper.class);

    /**
     * Both fields stay null until initialize receives a non-null locale.
     */
    private static Locale CURRENT_LOCALE = null;
    private static Function<String, String> TRANS_FUNCTION = null;

    private TranslationHelper() {
        // empty
    }

    public static final String getCopyrightHtml() throws IOException {
        Locale loc = CURRENT_LOCALE;
        if (loc != null) {
            String locale = loc.toString();
            List<String> candidates = new ArrayList<>();
            StringBuilder l = new StringBuilder();
            String[] parts = StringUtils.split(locale, '_');
            for (String part : parts) {
                l.append('_').append(part);
                candidates.add(0, l.toString());
            }
            for (String candidate : candidates) {
                File file = new File("res", "copyright" + candidate + ".html");
                if (file.isFile()) {
                    return FileUtils.loadFile(file);
                }
            }
        }
        return FileUtils.loadFile("res/copyright.html");
    }

    public static final Locale getLocale() {
        return CURRENT_LOCALE;
    }

    public static final String tr(final String argOriginalText) {
        // Null becomes an empty string, and "_key" is translated. A lone "_" and any text without
        // a leading underscore are returned unchanged.
        if (argOriginalText == null) {
            return "";
        } else if (argOriginalText.startsWith("_", 0) && !"_".equals(argOriginalText)) {
            return TRANS_FUNCTION.apply(argOriginalText);
        }
        return argOriginalText;
    }

    public static final String translateWithoutRequiringPrefix(final String argOriginalText) {
        // Translates any text, with or without the prefix; before initialization the function is
        // still null.
        return TRANS_FUNCTION.apply(argOriginalText);
    }

    /**
     * Establishes the translation function for the given locale.
     * 
     * @param argLocale
     *            The locale
     * @param argPaths
     *            The resource paths
     */
    private static final void initialize(final Locale argLocale, final List<String> argPaths) {
        // A null locale leaves any earlier locale and function untouched.
        if (argLocale != null) {
            CURRENT_LOCALE = argLocale;
            final TranslationResources res = new TranslationResources(CURRENT_LOCALE);
            // The lambda captures res and argPaths, so every later call uses this locale's bundle
            // and these paths.
            final Function<String, String> baseTranslation = argText -> {
                final String translation = res.getString(argPaths, argText);
                if (translation == null) {
                    LOG.warn("Missing Translation: " + argText);
                    return argText; // fall back to the untranslated value
                }
                return translation;
            };
            // When this system property is true, every translation gets a leading backtick, so
            // "_pleaseWait" becomes "`" followed by its translated text.
            TRANS_FUNCTION = Boolean.getBoolean("oracle.retail.xenvironment.ui.i18n.TranslationHelper.prefix")
                ? argText -> "`" + baseTranslation.apply(argText)
                : baseTranslation;
        }
    }

    /**
     * {@link Initializer} -- Receives the CDI injections needed by {@link TranslationHelper} and calls its
     * {@link #initialize(Locale, List)} method.
     */
    private static class Initializer {
        /**
         * Both fields must be injected before init runs, because init reads them directly.
         */
        @Inject
        private XenvConfig _xenvConfig;
        @Inject
        private TranslationPaths _translationPaths;

        private void init() {
            LOG.info("Initializing Translation Helper...");
            initialize(_xenvConfig.getLocale(), _translationPaths.getPaths());
        }
    }
}
