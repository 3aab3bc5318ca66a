/*
 * Builds a lookup of AWT fonts keyed by FontNameTypes from XenvFontConfig XML files, which
 * XMLConfig finds and parses with SAX. Calling init runs beforeLoad first, registering fonts from
 * "fonts" and creating the map, then each FONT element reaches addFont through startElement.
 * Because supportsResolution is true, each config path also yields locale- and
 * screen-dimension-specific files, and getting the dimensions needs the injected UIHelper, so
 * injection must finish before init. Files load in order, and a later entry for the same name
 * replaces an earlier one. getFont then reads the finished map.
 */
package oracle.retail.xenvironment.ui.config;

import dtv.pos.framework.ui.config.FontConfig;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.UIHelper;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;
import org.xml.sax.Attributes;

/**
 * This class defines the font configuration structure in an XML document.
 * It also provides some defaults and support for one optional translation.  
 *
 */
public final class FontConfigHelper extends XMLConfig
{
    private static final Logger LOG = LogManager.getLogger(FontConfigHelper.class);

    private Map<FontNameTypes, Font> _fonts;

    @Inject
    private UIHelper _uiHelper;

    /**
     * Instantiation prevented by private constructor. Please use the injected version.
     */
    private FontConfigHelper()
    {
        // prevent instantiation
    }

    /**
     * Gets a font instance.
     * @param fontName - the font to look up.
     * @return the font instance for this font type
     */
    public final Font getFont(FontNameTypes fontName)
    {
        EntryMessage m = LOG.traceEntry("{}", fontName);
        return LOG.traceExit(m, _fonts.get(fontName));
    }

    @Override
    public String toString()
    {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
                .append("fonts", _fonts)
                .build();
    }

    @Override
    protected void beforeLoad()
    {
        LOG.info("Initializing Font Config Helper...");
        final FontConfig fontConfig = new FontConfig();
        fontConfig.registerFonts("fonts");
        // The map is created only when null, so a second init adds to the existing entries instead
        // of starting over.
        if (_fonts == null)
        {
            _fonts = new HashMap<>(6);
        }

    }

    @Override
    protected String getConfigFileBaseName()
    {
        return "XenvFontConfig";
    }

    @Override
    protected UIHelper getUiHelper()
    {
        return _uiHelper;
    }

    @Override
    protected void startElement(String argName, Attributes attributes)
    {
        if ("FONT".equalsIgnoreCase(argName))
        {
            addFont(attributes);
        }
    }

    @Override
    protected boolean supportsResolution()
    {
        return true;
    }

    private void addFont(Attributes attributes)
    {
        FontNameTypes fontName = null;
        // Without a STYLE attribute the font gets style 0 (Font.PLAIN), family SansSerif and size
        // 12.
        String fontFamily = FontFamilyTypes.SANSSERIF.name();
        String fontStyle = FontStyleTypes.BOLD.name();
        int fontIStyle = 0;
        int fontSize = 12;

        if (attributes.getLength() > 0)
        {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                String name = attributes.getLocalName(i);
                String value = attributes.getValue(i);

                if ("NAME".equalsIgnoreCase(name))
                {
                    try
                    {
                        // valueOf needs the exact constant name, case included; a bad name is
                        // logged and leaves fontName null, so the element is dropped.
                        fontName = FontNameTypes.valueOf(value);
                    }
                    catch (NullPointerException | IllegalArgumentException ex)
                    {
                        LOG.catching(ex);
                    }
                }
                else if ("FAMILY".equalsIgnoreCase(name))
                {
                    fontFamily = value;
                }
                else if ("STYLE".equalsIgnoreCase(name))
                {
                    fontStyle = value;
                    // An unrecognised style string becomes Font.PLAIN.
                    fontIStyle = FontStyleTypes.toJavaFontStyle(fontStyle);

                }
                else if ("SIZE".equalsIgnoreCase(name))
                {
                    // A non-numeric SIZE throws NumberFormatException, which is not caught here.
                    fontSize = Integer.parseInt(value);
                }
            }

        }

        if (fontName != null)
        {
            // For example, NAME="XENV_SMALL" FAMILY="Dialog" SIZE="10" stores new Font("Dialog",
            // 0, 10).
            _fonts.put(fontName, new Font(fontFamily, fontIStyle, fontSize));
        }
    }
}
