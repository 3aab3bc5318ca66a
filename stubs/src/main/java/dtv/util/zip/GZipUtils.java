// Stand-in for the maker's class of this name, which cannot be had: gzip of byte arrays (java.util.zip).
package dtv.util.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip helpers. */
public final class GZipUtils {
  private GZipUtils() {}

  public static byte[] zip(byte[] argData) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
      gz.write(argData);
    }
    return out.toByteArray();
  }

  public static byte[] unzip(byte[] argData) throws IOException {
    try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(argData))) {
      return gz.readAllBytes();
    }
  }
}
