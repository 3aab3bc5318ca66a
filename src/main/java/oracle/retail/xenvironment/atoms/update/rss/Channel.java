/*
 * Holds the Item list of an RSS channel, mapped to repeated item elements in XML and to an items
 * property in JSON.
 */
package oracle.retail.xenvironment.atoms.update.rss;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "channel")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public class Channel
{

    private List<Item> _items = new ArrayList<>();

    @JsonCreator
    public Channel(@JsonProperty("items") List<Item> argItems)
    {
        // Collections.unmodifiableList returns a read-only view: add or remove on the list from
        // getItems throws UnsupportedOperationException, while later changes to argItems still
        // show through.
        _items = Collections.unmodifiableList(argItems);
    }

    public Channel()
    {
    }

    @XmlElement(name = "item")
    public List<Item> getItems()
    {
        return _items;
    }

    public void setItems(List<Item> argItems)
    {
        // Stores the list as given, without the read-only wrapper that the JSON constructor adds.
        _items = argItems;
    }
}
