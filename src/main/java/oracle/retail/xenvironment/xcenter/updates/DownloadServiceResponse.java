/*
 * Holds the hashes DownloadServiceHandler computed over the downloaded file, including bytes
 * carried over from an earlier attempt.
 */
package oracle.retail.xenvironment.xcenter.updates;

import dtv.util.net.download.SetOfHashes;

public class DownloadServiceResponse implements IDownloadServiceResponse {

    private final SetOfHashes _hashes;

    public DownloadServiceResponse(SetOfHashes argHashes) {
        _hashes = argHashes;
    }

    @Override
    public SetOfHashes getHashes() {
        return _hashes;
    }

}
