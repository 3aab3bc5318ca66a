package oracle.retail.xenvironment.ui;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RoleManager {

    private static final Logger LOG = LogManager.getLogger(RoleManager.class);

    @Inject
    private XenvConfig _cfgMgr;

    /**
     * Instantiates a new role manager.
     */
    private RoleManager() {
        // Do nothing
    }

    /**
     * Gets the current role.
     *
     * @return the current {@link RoleType}.
     */
    public RoleType getCurrentRole() {
        // Read from config on every call, with no caching.
        return RoleType.forName(_cfgMgr.getRole());
    }

    /**
     * The Enum RoleType.
     */
    public enum RoleType {
        EVERYONE,
        NONLEAD,
        LEAD;

        /**
         * For name.
         *
         * @param name
         *            the name
         * @return the role type
         */
        public static RoleType forName(String name) {
            try {
                // Matching ignores case. A null or unknown name is logged and falls back to
                // EVERYONE.
                return valueOf(name.toUpperCase());
            } catch (NullPointerException | IllegalArgumentException ex) {
                LOG.catching(ex);
                return EVERYONE;
            }
        }

        @Override
        public String toString() {
            // The translation key is an underscore plus the name, e.g. "_LEAD". A blank
            // translation falls back to the plain name.
            String toString = TranslationHelper.tr("_" + name());
            if (toString.trim().isEmpty()) {
                return name();
            } else {
                return toString;
            }
        }
    }

}
