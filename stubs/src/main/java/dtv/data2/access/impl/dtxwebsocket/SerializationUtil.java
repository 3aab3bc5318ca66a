// Stand-in for the maker's class of this name, which cannot be had: turns a list of persistables into text for a
// websocket message (Java serialization, Base64) and back, accepting only JDK and product classes.
package dtv.data2.access.impl.dtxwebsocket;

import dtv.data2.access.IPersistable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SerializationUtil {
  private static final Logger LOG = LogManager.getLogger();
  private static final ObjectInputFilter FILTER =
      ObjectInputFilter.Config.createFilter("maxdepth=50;java.**;dtv.**;oracle.retail.**;!*");

  private SerializationUtil() {
  }

  /**
   * @param argPersistables objects that must be java.io.Serializable
   * @return Base64 text of the serialized list
   */
  public static String serializeDtx(List<? extends IPersistable> argPersistables) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(new ArrayList<>(argPersistables));
    }
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }

  /**
   * @param argData text made by {@link #serializeDtx(List)}
   * @param argDataSource the data source the objects are meant for (logged only)
   */
  public static List<IPersistable> deserializeDtx(String argData, String argDataSource)
      throws ClassNotFoundException, IOException {
    byte[] bytes;
    try {
      bytes = Base64.getMimeDecoder().decode(argData.trim());
    } catch (IllegalArgumentException ex) {
      throw new IOException("Not Base64 persistable data", ex);
    }
    Object obj;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      in.setObjectInputFilter(FILTER);
      obj = in.readObject();
    }
    if (!(obj instanceof List)) {
      throw new InvalidObjectException("Not a list of persistables: " + obj.getClass().getName());
    }
    List<IPersistable> result = new ArrayList<>();
    for (Object o : (List<?>) obj) {
      if (!(o instanceof IPersistable)) {
        throw new InvalidObjectException("Not a persistable: " + (o == null ? null : o.getClass().getName()));
      }
      result.add((IPersistable) o);
    }
    LOG.debug("{} persistables received for {}", result.size(), argDataSource);
    return result;
  }
}
