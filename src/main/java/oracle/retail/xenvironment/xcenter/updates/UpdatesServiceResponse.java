/*
 * Holds the manifest bytes from UpdatesServiceHandler; the array is stored and returned as given,
 * without a copy.
 */
package oracle.retail.xenvironment.xcenter.updates;

public class UpdatesServiceResponse implements IUpdatesServiceResponse {

    private byte[] _manifest;

    public UpdatesServiceResponse(byte[] argManifest) {
        _manifest = argManifest;
    }

    @Override
    public byte[] getManifest() {
        return _manifest;
    }

}
