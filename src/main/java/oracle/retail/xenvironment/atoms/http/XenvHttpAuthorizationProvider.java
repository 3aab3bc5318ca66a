/*
 * Supplies HTTP Basic authorization for a fixed user name, with the password taken from the
 * injected secret holder. The header is built fresh on each call, so every request uses whatever
 * password the holder returns at that moment. The credentials are encoded in the request encoding
 * read through UploadFilesToLead, and validateConfigs only calls that getter, so a bad encoding
 * setting fails at validation time and not during a request.
 */
package oracle.retail.xenvironment.atoms.http;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.net.HttpClient;
import dtv.util.password.BasicAuthCredentials;

import java.net.HttpURLConnection;

import oracle.retail.xenvironment.config.ConfigSet;

public class XenvHttpAuthorizationProvider
    implements IHttpAuthorizationProvider
{
  private final IIpcSecretHolder _secretHolder;
  private static final String USERNAME = "xstore";

  private String getAuthCredentials(ConfigSet argConfigs)
  {
    return BasicAuthCredentials.encodeBasicCredentialsHeader(USERNAME,
                                                             _secretHolder.currentPassword(),
                                                             UploadFilesToLead.getRequestEncoding(argConfigs));
  }

  public XenvHttpAuthorizationProvider(IIpcSecretHolder argSecretHolder)
  {
    _secretHolder = argSecretHolder;
  }

  @Override
  public void addAuth(HttpURLConnection argC, ConfigSet argConfigs)
  {
    argC.setRequestProperty("Authorization", getAuthCredentials(argConfigs));
  }

  @Override
  public void addAuth(HttpClient argClient, ConfigSet argConfigs)
  {
    // Same header value as the HttpURLConnection overload, applied through the client's own
    // authorization setter.
    argClient.setRequestAuthorization(getAuthCredentials(argConfigs));
  }

  @Override
  public void validateConfigs(ConfigSet argConfigs)
  {
    // validate encoding config
    UploadFilesToLead.getRequestEncoding(argConfigs);
  }

}
