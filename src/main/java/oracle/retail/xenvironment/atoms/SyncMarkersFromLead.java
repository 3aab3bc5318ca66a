/*
 * On a non-lead system, fetches the lead's marker directory listing through the "/markers" IPC
 * endpoint and makes the local markers named in the "markers" config match it. Each configured
 * name present on the lead is written locally and each absent one is erased. On the lead it
 * succeeds without doing anything.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ipc.MarkerService;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.util.FileInfo;
import oracle.retail.xenvironment.util.MarkerHelper;

public class SyncMarkersFromLead extends Atom {

  public static final String MARKERS = "markers";

  @Inject
  private RegistrationDataManager _registrationDataManager;
  @Inject
  private XenvConfig _xenvConfig;
  @Inject
  private Provider<Client> _ipcClientProvider;
  @Inject
  private MarkerHelper _markerHelper;

  @Override
  protected ActionResult runAtomImpl() throws IOException {
    if (_xenvConfig.isLead()) {
      return ActionResult.success("This system is the lead, so nothing to do.");
    }

    // The client comes from the provider on each run, and its endpoint is set to the lead's engine
    // connect info plus "/markers" before call().
    Client ipcClient = _ipcClientProvider.get();
    ipcClient.setConnectionEndpoint(_registrationDataManager.getLeadRegisterSystemInformation()
        .asEngineConnectInfo(), "/markers");
    IPCClientResponse response = ipcClient.call();

    Optional<FileInfo> remoteMarkerDir = MarkerService.readFromResponse(response.getParamMap());

    // An empty Optional means no directory could be read from the response parameters, and in that
    // case no local marker is changed.
    if (!remoteMarkerDir.isPresent()) {
      return ActionResult.warning("Remote call failed: " + response.toString());
    }
    
    // Only entry names are compared, so contents and timestamps of remote markers play no part.
    Set<String> remoteMarkers = remoteMarkerDir.get().getList().stream()
        .map(remoteEntry -> remoteEntry.getName())
        .collect(Collectors.toSet());

    // Only configured names are touched, and remote markers not listed are ignored; e.g. config
    // [a, b] with remote {a, c} writes a and erases b.
    for (String markerName : markers()) {
      if (remoteMarkers.contains(markerName)) {
        _markerHelper.writeMarker(markerName);
      }
      else {
        _markerHelper.eraseMarker(markerName);
      }
    }

    return ActionResult.success("Synchronized markers with " + _xenvConfig.getXenvLeadName());
  }

  @Override
  protected void validateConfigs() {
    assertSet(MARKERS);
  }

  private String[] markers() {
    return config().array(MARKERS);
  }
}
