/*
 * Represents the root rss element of an update feed as a websocket message, holding a title and
 * one Channel of items. Both JAXB and Jackson can read and write it. JAXB uses the no-argument
 * constructor and the accessors. Jackson builds it through the annotated constructor, writes the
 * class name under "@class" and ignores unknown properties.
 */
package oracle.retail.xenvironment.atoms.update.rss;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.retail.xenvironment.websocket.protocol.AbstractXenvWebSocketMessage;

@XmlRootElement(name = "rss")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public class EnvRSS extends AbstractXenvWebSocketMessage
{


    private Channel _channel;
    private String _title;

    @JsonCreator
    public EnvRSS(@JsonProperty("channel") Channel argChannel, @JsonProperty("title") String argTitle)
    {
        _channel = argChannel;
        _title = argTitle;
    }

    public EnvRSS()
    {

    }

    public Channel getChannel()
    {
        return (_channel);
    }

    public String getTitle()
    {
        return (_title);
    }

    public void setChannel(Channel argChannel)
    {
        _channel = argChannel;
    }

    public void setTitle(String argTitle)
    {
        _title = argTitle;
    }

}
