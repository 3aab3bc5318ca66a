package oracle.retail.xenvironment.ui.db;

import dtv.util.test.IIncidentReporter;

/**
 * Incident reporter that never runs and ignores all reported incidents.
 */
public class IncidentReporterNoop
    implements IIncidentReporter {

    /** {@inheritDoc} */
    @Override
    public boolean isRunning() {
        // Always false. reportIncident discards every incident.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void reportIncident(String argDescription, Object argSource) {
        // Does nothing!
    }

}
