// Stand-in for the maker's class of this name, which cannot be had: reads JSON into objects with Jackson.
package dtv.util.json;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/** JSON helpers (Jackson; type info comes from the classes' own annotations; dates as ISO text). */
public final class JSONHelper {
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

  private JSONHelper() {}

  /** Reads the JSON as the type; UncheckedIOException when it cannot be read. */
  public static <T> T unmarshal(String argJson, Class<T> argType) {
    try {
      return MAPPER.readValue(argJson, argType);
    }
    catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
}
