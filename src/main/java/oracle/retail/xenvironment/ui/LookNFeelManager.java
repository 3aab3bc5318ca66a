/*
 * Installs the Swing look and feel named in the configuration when init runs. A "Metal" setting,
 * matched in any case, first picks a Metal theme and then installs MetalLookAndFeel. Any other
 * setting is mapped by translateLookAndFeel to a class name and passed to UIManager. A failure is
 * logged and leaves the current look and feel in place. The footer label UI delegate is then
 * registered whether or not the install worked.
 */
package oracle.retail.xenvironment.ui;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.plaf.component.EnvFooterColorLabelUI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LookNFeelManager {

    private static final Logger LOG = LogManager.getLogger(LookNFeelManager.class);

    @Inject
    private XenvConfig _cfgMgr;

    /**
     * The switch matches case exactly, so "motif" in lower case is not mapped and is passed on as
     * a class name. All five names under "System" resolve to the platform's native look and feel.
     */
    private static String translateLookAndFeel(String lafSetting) {
        switch (lafSetting) {
            case "Metal":
                return UIManager.getCrossPlatformLookAndFeelClassName();
            case "Motif":
                return "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            case "GTK":
                return "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
            case "System":
            case "PlasticLookAndFeel":
            case "PlasticXPLookAndFeel":
            case "Plastic3DLookAndFeel":
            case "SubstanceLookAndFeel":
                return UIManager.getSystemLookAndFeelClassName();
            default:
                // Any other setting is used as a look and feel class name.
                return lafSetting;
        }
    }

    /**
     * Sets up the Look and Feel for the application from the configuration.
     */
    private void init() {
        // The supplier builds the list of installed look and feels only when debug logging is on,
        // one "LAF Name:" line per entry.
        LOG.debug(() -> Arrays.stream(UIManager.getInstalledLookAndFeels())
                        .map(String::valueOf)
                        .collect(Collectors.joining("\n\tLAF Name: ", "Available LooknFeels are:\n\tLAF Name: ", "")));


        String lafSetting = _cfgMgr.getLookAndFeel();

        // With no setting, nothing is installed and Swing's current look and feel stays.
        if (lafSetting != null) {
            try {
                if ("Metal".equalsIgnoreCase(lafSetting)) {
                    String themeSetting = _cfgMgr.getTheme();
                    // A null or unrecognized theme matches neither branch, so the current Metal
                    // theme is kept.
                    if ("DefaultMetal".equalsIgnoreCase(themeSetting) || "DEFAULT_METAL".equalsIgnoreCase(themeSetting)) {
                        MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
                    } else if ("Ocean".equalsIgnoreCase(themeSetting)) {
                        MetalLookAndFeel.setCurrentTheme(new OceanTheme());
                    }
                    // The theme must be set before this call, because a theme change shows only
                    // once the look and feel is installed again.
                    UIManager.setLookAndFeel(new MetalLookAndFeel());
                    LOG.info("Current Application Metal Theme: " + MetalLookAndFeel.getCurrentTheme());
                } else {
                    String lookAndFeel = translateLookAndFeel(lafSetting);
                    UIManager.setLookAndFeel(lookAndFeel);
                }
            } catch (Exception e) {
                // Catches any failure from the install, such as an unknown class name, so startup
                // goes on with the current look and feel.
                LOG.error("Couldn't get specified look and feel (" + lafSetting + "), for some reason.\nUsing the default look and feel.", e);
            }
        }

        LOG.info("Current Application LooknFeel: " + UIManager.getLookAndFeel());

        // Maps the UI class ID "EnvFooterColorLabelUI" to its delegate class, so a component
        // reporting that ID gets this UI. It runs even when no setting was given or the install
        // failed.
        UIManager.put("EnvFooterColorLabelUI", EnvFooterColorLabelUI.class.getName());
    }

}
