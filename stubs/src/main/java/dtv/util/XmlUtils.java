// Stand-in for the maker's class of this name, which cannot be had: makes XML parsers.
package dtv.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/** XML helpers. */
public final class XmlUtils {
  private XmlUtils() {}

  /** A new SAX parser with secure processing on and external entities off. */
  public static SAXParser newSAXParser() {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return f.newSAXParser();
    }
    catch (Exception ex) {
      throw new IllegalStateException("Cannot create a SAX parser", ex);
    }
  }
}
