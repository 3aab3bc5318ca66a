package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;
import dtv.util.crypto.EncString;
import dtv.util.net.download.HttpFileDownloader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ClientErrorException;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.atoms.update.IpcHttpFileDownloader;
import oracle.retail.xenvironment.atoms.update.UpdateHelper;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.atoms.update.rss.Item;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Give this service an update category and its version parameters and the RSS feed will
 * be downloaded and searched for a matching update, whose download URL and hash are returned.
 */
public class UpdateService
implements IIpcService {

  private static final Logger LOG = LogManager.getLogger(UpdateService.class);

  @Inject
  private IIpcSecretHolder _ipcSecretHolder;
  @Inject
  private RegistrationDataManager _registrationDataManager;
  @Inject
  private UpdateHelper _updateHelper;
  @Inject
  private XenvConfig _xenvConfig;

  private int _retries = 5;
  private int _retryIntervalMillis = 15;


  @Override
  public Map<String, String> invoke(IpcRequest argRequest)
  throws ClientErrorException, IOException, JAXBException {

    Map<String, String> params = argRequest.getParams();

    String category = params.get("category");
    LOG.info("Checking update for category {}", category);

    // Check for an override for the RSS feed (that can be set with a system property for testing purposes).
    // This will be of the format
    // -Ddev.updateService.override.{category}.url={url},-Ddev.updateService.override.{category}.hash={hash},-Ddev.updateService.override.{category}.hashType={hashType}
    String overrideUrl = System.getProperty("dev.updateService.override." + category + ".url");
    // Only the URL property decides whether the override applies. The hash and hash type may still
    // be null in the returned map.
    String overrideHash = System.getProperty("dev.updateService.override." + category + ".hash");
    String overrideHashType = System.getProperty("dev.updateService.override." + category + ".hashType");

    if (overrideUrl != null) {
      LOG.info("Found internal dev override.\n\tURL: {}\n\tHash: {}\n\tHashType: {}", overrideUrl, overrideHash, overrideHashType);
      Map<String, String> result = new HashMap<>();
      result.put("url", overrideUrl);
      result.put("hash", overrideHash);
      result.put("hashType", overrideHashType);
      return result;
    }

    Predicate<Item> p;
    // A null category makes the String switch throw NullPointerException. That happens after the
    // override lookup, which is done with the text "null".
    switch (category) {
      case "xstore": {
        // All three versions are required and must match an item exactly. A missing one is
        // rejected before the feed is fetched.
        String baseVersion = params.get("base-version");
        if (baseVersion == null) {
          LOG.error("Unspecified 'base-version'");
          throw new BadRequestException("Unspecified 'base-version'");
        }

        String custVersion = params.get("cust-version");
        if (custVersion == null) {
          LOG.error("Unspecified 'cust-version'");
          throw new BadRequestException("Unspecified 'cust-version'");
        }

        String patchVersion = params.get("patch-version");
        if (patchVersion == null) {
          LOG.error("Unspecified 'patch-version'");
          throw new BadRequestException("Unspecified 'patch-version'");
        }

        LOG.info("Looking for Xstore update version {} - {} - {}.", baseVersion, custVersion, patchVersion);

        p = (i) -> {
          return baseVersion.equals(i.getBaseVersion()) &&
                 custVersion.equals(i.getCustVersion()) &&
                 patchVersion.equals(i.getPatchVersion());
        };

        break;
      }

      case "jre": {
        String javaVersion = params.get("java-version");
        if (javaVersion == null) {
          LOG.error("Unspecified 'java-version'");
          throw new BadRequestException("Unspecified 'java-version'");
        }

        LOG.info("Looking for JRE update version {}.", javaVersion);

        p = (i) -> {
          return javaVersion.equals(i.getJavaVersion());
        };

        break;
      }

      default: {
        LOG.debug("Unknown 'category'");
        throw new BadRequestException("Unknown 'category'");
      }
    }

    LOG.info("Getting lead register information");
    SystemInformation leadRegisterSystemInformation = _registrationDataManager.getLeadRegisterSystemInformation();

    LOG.info("Pulling RSS feed");
    // The feed is fetched only after the request has been validated, so bad requests never reach
    // the network.
    EnvRSS rssFeed = _updateHelper.getRssFeed(category, leadRegisterSystemInformation, getDownloader(), true);

    List<Item> items = rssFeed.getChannel().getItems();
    LOG.info("Looking for update");
    // Scans from the end of the feed, so when several items match, the last one listed is
    // returned.
    for (int i = items.size() - 1; i >= 0; i--) {
      Item item = items.get(i);
      if (p.test(item)) {
        LOG.info("Found update {}", item.getTitle());
        Map<String, String> result = new HashMap<>();

        // The download credentials go into the result only on temp store registers, whose URL is
        // also pointed at central.
        if (_xenvConfig.isTempStoreRegister()) {
          // This is a center include scenario and the lead is not capable of downloading data from the center
          // Temp stores cannot store security credentials, so we need to pass them in.
          LOG.debug("This is an extension store, will provide info to download from central.");
          result.put("extensionStore", "true");
          result.put("downloadUsername", EncString.getSensitiveData(_xenvConfig.getXadminDeploymentDownloadUsername()));
          result.put("downloadPassword", EncString.getSensitiveData(_xenvConfig.getXadminDeploymentDownloadPassword()));
          result.put("url", changeUrlToCentral(item.getLink()));
        } else {
          result.put("url", item.getLink());
        }

        result.put("hash", item.getHash());
        result.put("hashType", item.getHashType());
        return result;
      }
    }

    LOG.info("Unable to find update matching provided criteria.");
    // No match, including an empty feed, gives an empty map rather than an error.
    return new HashMap<>();
  }

  /**
   * Rewrites the host and port of the given URL to those of the configured xadmin deployment download URL.
   *
   * @param argUrl the original URL
   * @return the URL pointing to central
   * @throws MalformedURLException if the URL is malformed
   */
  private String changeUrlToCentral(String argUrl) throws MalformedURLException {
    String newHostAndPort = _xenvConfig.getXadminDeploymentDownloadURL();
    String newHost;
    int newPort;

    // When running locally, there will be an HTTP prefix - if running in the cloud it is a purely hostname text string.
    if (newHostAndPort.contains(":")) {
      newHost = new URL(newHostAndPort).getHost();
      newPort = new URL(newHostAndPort).getPort();
    } else {
      newHost = newHostAndPort;
      // Port -1 makes java.net.URL use the protocol's default port.
      newPort = -1;
    }

    URL originalUrl = new URL(argUrl);
    // Keeps the original protocol and path but drops any query string.
    String newUrl = new URL(originalUrl.getProtocol(), newHost, newPort, originalUrl.getPath()).toString();

    LOG.debug("New URL: " + newUrl);
    return newUrl;
  }

  public void setRetries(int argRetries) {
    _retries = argRetries;
  }

  public void setRetryIntervalMillis(int argRetryIntervalMillis) {
    _retryIntervalMillis = argRetryIntervalMillis;
  }

  private HttpFileDownloader getDownloader() {
    // Each call builds a new downloader, so retry settings changed through the setters apply to
    // later requests.
    IpcHttpFileDownloader ipcHttpFileDownloader = new IpcHttpFileDownloader(_ipcSecretHolder);
    ipcHttpFileDownloader.setNumberOfRetries(_retries);
    ipcHttpFileDownloader.setIntervalBetweenRetriesInMillis(_retryIntervalMillis);
    return ipcHttpFileDownloader;
  }
}
