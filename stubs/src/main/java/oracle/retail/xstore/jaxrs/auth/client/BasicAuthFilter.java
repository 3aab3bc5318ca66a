// Stand-in for the maker's class of this name, which cannot be had: adds HTTP Basic credentials to JAX-RS
// client requests.
package oracle.retail.xstore.jaxrs.auth.client;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

/**
 * Sets {@code Authorization: Basic} and, when the request has none, a {@code Date} header with the current time,
 * against which the server checks time-based passwords.
 */
public class BasicAuthFilter implements ClientRequestFilter {
  private final String _header;

  public BasicAuthFilter(String argUser, char[] argPassword) {
    CharBuffer pair = CharBuffer.allocate(argUser.length() + 1 + argPassword.length);
    pair.put(argUser).put(':').put(argPassword).flip();
    ByteBuffer encoded = StandardCharsets.UTF_8.encode(pair);
    byte[] bytes = new byte[encoded.remaining()];
    encoded.get(bytes);
    _header = "Basic " + Base64.getEncoder().encodeToString(bytes);
    Arrays.fill(bytes, (byte) 0);
    Arrays.fill(encoded.array(), (byte) 0);
    Arrays.fill(pair.array(), '\0');
  }

  @Override
  public void filter(ClientRequestContext argContext) {
    argContext.getHeaders().putSingle("Authorization", _header);
    if (argContext.getHeaderString("Date") == null) {
      argContext.getHeaders().putSingle("Date",
          DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
    }
  }
}
