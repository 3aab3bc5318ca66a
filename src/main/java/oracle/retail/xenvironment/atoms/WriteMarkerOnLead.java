/*
 * Creates the marker named by the "marker_file" config. On the lead it calls CreateMarkerFile
 * directly. Elsewhere it forwards a "writeMarkerOnLead" request carrying that name to the lead and
 * returns whatever result sendRequest gives.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;

/**
 * Writes a marker file on the lead system. For more info, see
 * {@link CreateMarkerFile}.
 */
public class WriteMarkerOnLead extends Atom {

  protected static final String MARKER_FILE = "marker_file";

  @Inject
  private CreateMarkerFile _createMarkerFile;
  @Inject
  private ForwardRequestToLead _forwardRequestToLead;
  @Inject
  private XenvConfig _xenvConfig;

  @Override
  protected ActionResult runAtomImpl() throws IOException {
    if (_xenvConfig.isLead()) {
      return _createMarkerFile.createMarker(getMarkerFile());
    }

    Map<String, String> map = new HashMap<>();
    map.put(MARKER_FILE, getMarkerFile());
    // init must run before sendRequest; it receives this atom's action, its options and the whole
    // config map, alongside the map holding only the marker name.
    _forwardRequestToLead.init(getAction(), getActionOptions(), config().asMap());
    return _forwardRequestToLead.sendRequest("writeMarkerOnLead", map);
  }

  @Override
  protected void validateConfigs() {
    assertSet(MARKER_FILE);
  }

  private String getMarkerFile() {
    return config().get(MARKER_FILE);
  }
}
