package oracle.retail.xenvironment.ui.config;

import dtv.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for loading and parsing XML Config files
 *
 *
 */
public abstract class XMLConfig extends AbstractXenvConfig
{
    /**
     * Get the double value out of an Attribute tag (or a node list/set of
     * attributes).
     * 
     * @param argAttr the Attribute set to parse.
     * @return the double value was parsed out
     */
    public static final double getDoubleValue(Attributes argAttr)
    {
        // Uses the first attribute named VALUE in any letter case; with none it returns 0.0, and a
        // non-numeric value throws NumberFormatException.
        if (argAttr.getLength() > 0)
        {
            for (int i = 0; i < argAttr.getLength(); i++)
            {
                if ("VALUE".equalsIgnoreCase(argAttr.getLocalName(i)))
                {
                    return Double.parseDouble(argAttr.getValue(i));
                }
            }
        }
        return 0.0;
    }

    private static final Logger LOG = LogManager.getLogger(XMLConfig.class);
    private MyHandler _handler;

    /**
     * Instantiation prevented by protected constructor.
     */
    protected XMLConfig()
    {
    }

    /**
     * Optional method to customize before the load method invoked. This is where new{} instances of collections
     * should be.
     */
    protected void beforeLoad()
    {
        // empty implementation for subclasses that need code before load().
    }

    /**
     * delegates to the handler.
     * @return the string value read.
     */
    protected String endCharacterCapture()
    {
        // Valid only from a parse callback during load; _handler is null at any other time.
        return _handler.endCharacterCapture();
    }

    /**
     * A hook for customizing the end element.
     * @param argName String Value of the end tag
     */
    protected void endElement(String argName)
    {
        // empty implementation for subclasses that need code at end element.
    }

    @Override
    protected String getExtension()
    {
        return ".xml";
    }

    /**
     * This must be invoked since it's important to execute beforeLoad before all of the load conduits are executed.
     */
    protected final void init()
    {
        // beforeLoad must run first so subclasses can create the collections that the parse
        // callbacks fill.
        beforeLoad();
        load();
    }

    /**
     * delegates to the handler.
     */
    protected void startCharacterCapture()
    {
        _handler.startCharacterCapture();
    }

    /**
     * A hook for customizing the start an element.
     * @param argName String Value of the start tag
     * @param attributes - the attributes
     */
    protected abstract void startElement(String argName, Attributes attributes);

    private void load()
    {
        // One parser and handler serve every file in turn, so callbacks arrive in URL list order.
        SAXParser parser = XmlUtils.newSAXParser();
        _handler = new MyHandler(this);
        for (URL url : getConfigUrlList())
        {
            logLoadingFile(url);
            try (InputStream is = url.openStream())
            {
                parser.parse(is, _handler);
            }
            catch (IOException | SAXException e)
            {
                // A failing file is logged and skipped; elements handled before the error stay
                // applied, and later files still parse.
                LOG.error("CAUGHT EXCEPTION loading " + url, e);
            }
        }
        // Cleared after loading, so capture calls outside load throw NullPointerException instead
        // of touching a stale buffer.
        _handler = null;
    }

    /**
     * Custom handler for binding methods into an inner class.
     */
    private static class MyHandler extends DefaultHandler
    {
        private final XMLConfig _parent;
        /**
         * Non-null only between startCharacterCapture and endCharacterCapture; text outside that
         * window is dropped.
         */
        private StringBuffer _buffer = null;

        MyHandler(XMLConfig argParent)
        {
            _parent = argParent;
        }

        /**
         * Capture characters scanned into this handler.
         * @param ch the character being processed
         * @param start the start of the string string
         * @param length the length of the characters being scanned.
         * @throws SAXException
         */
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException
        {
            if (_buffer != null)
            {
                // SAX may split one text node across several calls, so chunks are appended.
                _buffer.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            // qName is passed, so subclasses match on the tag as written, including any prefix.
            _parent.endElement(qName);
        }

        /**
         * Delegates to the parent.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
            _parent.startElement(qName, attributes);
        }

        private String endCharacterCapture()
        {
            // Ending without a matching start returns an empty string.
            String results = _buffer == null ? "" : _buffer.toString();
            _buffer = null;
            return results;
        }

        private void startCharacterCapture()
        {
            _buffer = new StringBuffer();
        }
    }
}
