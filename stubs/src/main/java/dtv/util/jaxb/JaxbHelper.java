// Stand-in for the maker's class of this name, which cannot be had: JAXB 2.3 reading and writing of XML files.
package dtv.util.jaxb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import dtv.util.NioFileUtils;

/** JAXB helpers; input is parsed with external entities off. */
public final class JaxbHelper {
  private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

  private JaxbHelper() {}

  private static JAXBContext context(Class<?> argType) throws JAXBException {
    JAXBContext ctx = CONTEXTS.get(argType);
    if (ctx == null) {
      ctx = JAXBContext.newInstance(argType);
      CONTEXTS.put(argType, ctx);
    }
    return ctx;
  }

  private static XMLReader newReader() throws JAXBException {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return f.newSAXParser().getXMLReader();
    }
    catch (Exception ex) {
      throw new JAXBException(ex);
    }
  }

  private static <T> T unmarshal(Class<T> argType, XMLReader argReader, InputSource argSource) throws JAXBException {
    return context(argType).createUnmarshaller().unmarshal(new SAXSource(argReader, argSource), argType).getValue();
  }

  /** Reads the XML file as the type. */
  public static <T> T unmarshalXml(Class<T> argType, File argFile) throws JAXBException, IOException {
    try (InputStream in = Files.newInputStream(argFile.toPath())) {
      return unmarshal(argType, newReader(), new InputSource(in));
    }
  }

  /** Reads the XML bytes as the type. */
  public static <T> T unmarshalXml(Class<T> argType, byte[] argXml) throws JAXBException {
    return unmarshal(argType, newReader(), new InputSource(new ByteArrayInputStream(argXml)));
  }

  /** Reads XML as the type, putting every element into the namespace given (whatever the document says). */
  public static Object unmarshalWithFilter(Class<?> argType, InputStream argXml, String argNamespaceUri)
      throws JAXBException, IOException {
    XMLFilterImpl filter = new XMLFilterImpl(newReader()) {
      @Override
      public void startElement(String argUri, String argLocal, String argQName, Attributes argAtts)
          throws SAXException {
        super.startElement(argNamespaceUri, argLocal, argLocal, argAtts);
      }

      @Override
      public void endElement(String argUri, String argLocal, String argQName) throws SAXException {
        super.endElement(argNamespaceUri, argLocal, argLocal);
      }
    };
    return unmarshal(argType, filter, new InputSource(argXml));
  }

  /** Writes the object as formatted XML to a temp file in the temp directory, then moves it over the target. */
  public static void marshal(Object argObject, File argTarget, File argTmpDir) throws JAXBException, IOException {
    Files.createDirectories(argTmpDir.toPath());
    File tmp = File.createTempFile("jaxb-" + argTarget.getName() + ".", ".tmp", argTmpDir);
    try {
      Marshaller m = context(argObject.getClass()).createMarshaller();
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      m.marshal(argObject, tmp);
      NioFileUtils.move(tmp, argTarget);
    }
    finally {
      Files.deleteIfExists(tmp.toPath());
    }
  }

  /** Maps {@link LocalDate} to ISO text (yyyy-MM-dd). */
  public static class LocalDateXMLAdapter extends XmlAdapter<String, LocalDate> {
    @Override
    public LocalDate unmarshal(String argValue) {
      return argValue == null || argValue.trim().isEmpty() ? null : LocalDate.parse(argValue.trim());
    }

    @Override
    public String marshal(LocalDate argValue) {
      return argValue == null ? null : argValue.toString();
    }
  }
}
