// Stand-in for the maker's interface of this name, which cannot be had: receives reports of incidents.
package dtv.util.test;

/** Receives incident reports. */
public interface IIncidentReporter {
  /** True while the reporter is collecting incidents. */
  boolean isRunning();

  void reportIncident(String argDescription, Object argSource);
}
