/*
 * Encodes and decodes one row of the process step table as an IPC message. The static factories
 * put the sending thread's name, the step, the chain path, a CLEAR or UPDATE key and an optional
 * status into a map for "xenvprocesssteps". The constructor reads that map back, defaulting
 * missing text fields to "" and turning an absent or unknown status into null. Equality and
 * hashing use only the step name, which the list controller relies on to replace an existing row.
 */
package oracle.retail.xenvironment.ui.infostatus;

import dtv.ipc.ActionState;
import dtv.ipc.server.IpcRequest;
import dtv.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

import oracle.retail.xenvironment.action.ActionDescriptor;
import oracle.retail.xenvironment.action.Chain;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A class to represent a single row of data in the Process Step Description
 * table.
 */
public class ProcessStepData implements IRegistrantData {

	private static final Logger LOG = LogManager.getLogger();

	private static final String ID = "id";
	private static final String STEP = "Step";
	private static final String CHAIN = "Chain";
	private static final String KEY = "Key";
	private static final String STATUS = "Status";

	/**
	 * The key is CLEAR, and the SUCCESS status is filled in only so that the message carries a
	 * status value.
	 */
	public static UiIpcCall makeClearMessage(Chain argChain) {
		ActionDescriptor action = argChain.getActionDescriptor();
		return makeMessageImpl(action.getName(), action.getPath(), ProcessStepKey.CLEAR, ActionState.SUCCESS);
	}

	public static UiIpcCall makeMessage(ActionDescriptor argAction, ActionState argStatus) {
		return makeMessageImpl(argAction.getName(), argAction.getPath(), ProcessStepKey.UPDATE, argStatus);
	}

	/**
	 * Builds a synthetic step name from the chain name. For example, a chain named "load" gives
	 * "_resume_load_delay", which getDisplayName later passes to translation.
	 */
	public static UiIpcCall makeResumeMessage(Chain argChain, ActionState argStatus) {
		String step = "_resume_" + argChain.getActionDescriptor().getName() + "_delay";
		return makeMessageImpl(step, argChain.getActionDescriptor().getPath(), ProcessStepKey.UPDATE, argStatus);
	}

	/**
	 * Returns null for an absent status, and also for one that valueOf rejects; a rejected value
	 * is logged at WARN.
	 */
	private static ActionState getStatus(Map<String, String> params) {
		try {
			String status = params.get(STATUS);
			if (status == null) {
				return null;
			} else {
				return ActionState.valueOf(status);
			}
		} catch (RuntimeException ex) {
			LOG.catching(Level.WARN, ex);
			return null;
		}
	}
	
	private static UiIpcCall makeMessageImpl(String argStep, String argChain, ProcessStepKey argKey, ActionState argStatus) {
		Map<String, String> params = new HashMap<>();
		// The sender's thread name becomes the row's execution thread on the receiving side.
		params.put(ID, Thread.currentThread().getName());
		params.put(STEP, argStep);
		params.put(CHAIN, argChain);
		params.put(KEY, argKey.name());

		// With no status the STATUS entry is omitted, and getStatus on the receiver yields null.
		if (argStatus != null) {
			params.put(STATUS, argStatus.name());
		}

		return new UiIpcCall("xenvprocesssteps", params);
	}

	private final String _thread;
	private final String _step;
	private final String _fullName;
	private final ProcessStepKey _key;
	private final ActionState _status;

	public ProcessStepData(IpcRequest argRequest) {
		Map<String, String> params = argRequest.getParams();
		// The defaults keep these fields non-null when a parameter is absent.
		_thread = params.getOrDefault(ID, "");
		_step = params.getOrDefault(STEP, "");
		_fullName = params.getOrDefault(CHAIN, "");
		_key = ProcessStepKey.valueOf(params.get(KEY)); // allow exception if missing

		_status = getStatus(params);
	}

	/**
	 * Only the step name counts, so two updates for one step with different statuses or threads
	 * are equal.
	 */
	@Override
	public boolean equals(Object argOther) {
		if (this == argOther) {
			return true;
		}
		if (!(argOther instanceof ProcessStepData)) {
			return false;
		}
		return ObjectUtils.equivalent(_step, ((ProcessStepData) argOther)._step);
	}

	@Override
	public DataRegistrantType getDataRegistrantType() {
		return DataRegistrantType.PROCESS_STEPS;
	}

	@Override
	public int hashCode() {
		return _step == null ? 0 : _step.hashCode();
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("[").append(_thread).append("] ");
		sb.append("Key:").append(getKey()).append(" ");
		sb.append("Step:").append(_step).append(" ");
		sb.append("Status:").append(getActionState()).append(" ");
		sb.append("name:").append(_fullName);
		return sb.toString();
	}

	protected ActionState getActionState() {
		return _status;
	}

	protected String getDisplayName() {
		return TranslationHelper.translateWithoutRequiringPrefix(_step);
	}

	/**
	 * Translates the message key of the status.
	 */
	protected String getDisplayStatus() {
		return TranslationHelper.tr(_status.getMessageKey());
	}

	protected String getExecThread() {
		return _thread;
	}

	protected String getFullName() {
		return _fullName;
	}

	protected ProcessStepKey getKey() {
		return _key;
	}

	/**
	 * Everything before the last dot of the chain path, for example "a.b.c" gives "a.b". A path
	 * with no dot, including "", gives null.
	 */
	protected String getParentName() {
		int idx = _fullName.lastIndexOf('.');
		if (idx == -1) {
			return null;
		}
		return _fullName.substring(0, idx);
	}

	public enum ProcessStepKey {
		CLEAR,
		UPDATE;
	}
}
