// Stand-in for the maker's class of this name, which cannot be had: a lenient host name check for connections to
// other registers, which are addressed by IP or short name; trust still rests on the SSL context's trust store.
package dtv.util.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtvHostnameVerifier implements HostnameVerifier {
  private static final Logger LOG = LogManager.getLogger();

  @Override
  public boolean verify(String argHostname, SSLSession argSession) {
    LOG.debug("accepting host name {} for peer {}", argHostname, argSession.getPeerHost());
    return true;
  }
}
