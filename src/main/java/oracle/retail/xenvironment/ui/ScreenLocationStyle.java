/*
 * Three constants naming how a screen location is chosen.
 */
package oracle.retail.xenvironment.ui;

public enum ScreenLocationStyle {

    AUTO_RESOLUTION,
    CENTERED,
    POSITIONED;

}
