/*
 * The two mode commands, whose names travel as text in IPC parameters.
 */
package oracle.retail.xenvironment.ui.component;

public enum DisasterRecoveryModeType {
	ENTER_DISASTER_RECOVERY_MODE, EXIT_DISASTER_RECOVERY_MODE;
}
