package oracle.retail.xenvironment.init;

import dtv.ipc.server.IIpcSecretHolder;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;

/**
 * Tells the IPC secret holder whether this Xenvironment instance is the lead.
 */
public class BootstrapTotpForLeadInitBean implements IXenvInitBean {
	@Inject
	private XenvConfig _xenvConfig;
	@Inject
	private IIpcSecretHolder _holder;

	@Override
	public void invoke() {
		// isLead() is read once at bootstrap, so a later configuration change reaches the holder
		// only if this bean runs again.
		_holder.setXenvironmentLead(_xenvConfig.isLead());
	}
}
