/*
 * Carries a disaster recovery mode command as a UI IPC call. makeMessage encodes a boolean as the
 * name of an enum constant under the "mode" parameter, and the IpcRequest constructor decodes that
 * name back, so both sides must agree on the key and the constant names. The object registers as
 * DISASTER_RECOVERY_MODE data.
 */
package oracle.retail.xenvironment.ui.component;

import dtv.ipc.server.IpcRequest;

import java.util.Collections;

import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DisasterRecoveryModeData implements IRegistrantData {

	private final DisasterRecoveryModeType _mode;
	private final static String MODE = "mode";

	public static UiIpcCall makeMessage(final boolean argDrMode) {
		return new UiIpcCall("xenvdisasterrecoverymode", Collections
				.singletonMap(MODE, argDrMode ? DisasterRecoveryModeType.ENTER_DISASTER_RECOVERY_MODE.name()
						: DisasterRecoveryModeType.EXIT_DISASTER_RECOVERY_MODE.name()));
	}

	public DisasterRecoveryModeData(final IpcRequest argRequest) {
		// valueOf throws IllegalArgumentException for an unknown name, and NullPointerException
		// when the mode parameter is missing.
		_mode = DisasterRecoveryModeType.valueOf(argRequest.getParams().get(MODE));
	}

	@Override
	public DataRegistrantType getDataRegistrantType() {
		return DataRegistrantType.DISASTER_RECOVERY_MODE;
	}

	public DisasterRecoveryModeType getDisasterRecoveryModeType() {
		return _mode;
	}

	@Override
	public String toString() {
		// Produces JSON-style text such as {"mode":"ENTER_DISASTER_RECOVERY_MODE"}.
		return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append(MODE, _mode).toString();
	}
}
