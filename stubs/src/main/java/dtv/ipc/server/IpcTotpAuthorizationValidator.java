// Stand-in for the maker's class of this name, which cannot be had: accepts HTTP Basic credentials whose password
// is the current time-based IPC password.
package dtv.ipc.server;

import dtv.util.password.BasicAuthCredentials;
import dtv.util.password.IUserCredentials;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.inject.Inject;
import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xstore.passwd.jaas.UserInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Any user name is accepted with the time-based password of the {@link IIpcSecretHolder} (IPC2, the client code,
 * xstore...); such users get the role {@value #TOTP_ROLE}. The password may be the one of the server's clock or,
 * when the request's Date header is within {@code maxClockSkewMillis} (default 15 min) of it, of that date.
 */
public class IpcTotpAuthorizationValidator implements IHttpAuthorizationValidator {
  private static final Logger LOG = LogManager.getLogger(IpcTotpAuthorizationValidator.class);
  public static final String TOTP_ROLE = "XenvAdmin";

  private IIpcSecretHolder _secretHolder;
  private long _maxClockSkewMillis = 15 * 60 * 1000L;

  @Inject
  public void setSecretHolder(IIpcSecretHolder argSecretHolder) {
    _secretHolder = argSecretHolder;
  }

  public void setMaxClockSkewMillis(long argMillis) {
    _maxClockSkewMillis = argMillis;
  }

  @Override
  public UserInfo validateAuthHeader(IHttpRequestInfo argRequest, InetAddress argRequester)
      throws NotAuthorizedException {
    String header = argRequest.getAuthorizationHeader();
    if (header == null) {
      return null;
    }
    BasicAuthCredentials creds = BasicAuthCredentials.decodeBasicCredentialsHeader(header, StandardCharsets.UTF_8);
    if (creds == null) {
      throw new NotAuthorizedException("Malformed Basic credentials from " + argRequester, "Basic");
    }
    return validate(creds, argRequest.getDateStringHeader());
  }

  /** @return the TOTP user, or null when the password is not the time-based one */
  protected UserInfo validate(IUserCredentials argUserCredentials, String argDateHeader)
      throws NotAuthorizedException {
    if (_secretHolder == null || argUserCredentials.getPassword() == null) {
      return null;
    }
    long now = System.currentTimeMillis();
    boolean ok = _secretHolder.isValidPassword(argUserCredentials.getPassword(), now);
    if (!ok && argDateHeader != null) {
      try {
        long t = ZonedDateTime.parse(argDateHeader, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        ok = Math.abs(t - now) <= _maxClockSkewMillis && _secretHolder.isValidPassword(argUserCredentials.getPassword(), t);
      } catch (DateTimeParseException ex) {
        LOG.debug("Unreadable Date header {}", argDateHeader);
      }
    }
    if (!ok) {
      return null;
    }
    LOG.debug("TOTP user {} accepted", argUserCredentials.getUserName());
    return new UserInfo(argUserCredentials.getUserName(), TOTP_ROLE);
  }
}
