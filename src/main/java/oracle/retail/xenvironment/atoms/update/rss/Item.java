/*
 * Holds the attributes of one entry in a channel's item list as a mutable bean: a directory flag,
 * a last-modified timestamp and a length held as primitive longs, and link, title, hash, hash type
 * and four version strings. Jackson writes the concrete class name under "@class" and skips
 * unknown JSON properties on read. No constructor is declared, so the implicit one leaves the
 * strings null, the longs zero and the flag false until setters run.
 */
package oracle.retail.xenvironment.atoms.update.rss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")

public class Item
{

    /**
     * The flag is exposed through getDirectory rather than isDirectory, and Jackson still maps the
     * get prefix to a property named directory.
     */
    private boolean _directory;
    /**
     * These are primitive longs, so an absent value reads back as 0 rather than null and cannot be
     * told apart from a real zero.
     */
    private long _lastModifiedTimeStamp;
    private long _length;
    private String _link;
    private String _title;
    private String _hash;
    private String _hashType;
    private String _baseVersion;
    private String _custVersion;
    private String _patchVersion;
    private String _javaVersion;

    public String getBaseVersion()
    {
        return _baseVersion;
    }

    public String getCustVersion()
    {
        return _custVersion;
    }

    public boolean getDirectory()
    {
        return _directory;
    }

    public String getHash()
    {
        return _hash;
    }

    public String getHashType()
    {
        return _hashType;
    }

    public String getJavaVersion()
    {
        return _javaVersion;
    }

    public long getLastModifiedTimeStamp()
    {
        return _lastModifiedTimeStamp;
    }

    public long getLength()
    {
        return _length;
    }

    public String getLink()
    {
        return _link;
    }

    public String getPatchVersion()
    {
        return _patchVersion;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setBaseVersion(String argBaseVersion)
    {
        _baseVersion = argBaseVersion;
    }

    public void setCustVersion(String argCustVersion)
    {
        _custVersion = argCustVersion;
    }

    public void setDirectory(boolean argDirectory)
    {
        _directory = argDirectory;
    }

    public void setHash(String argHash)
    {
        _hash = argHash;
    }

    public void setHashType(String argHashType)
    {
        _hashType = argHashType;
    }

    public void setJavaVersion(String argVersion)
    {
        _javaVersion = argVersion;
    }

    public void setLastModifiedTimeStamp(long argLastModifiedTimeStamp)
    {
        _lastModifiedTimeStamp = argLastModifiedTimeStamp;
    }

    public void setLength(long argLength)
    {
        _length = argLength;
    }

    public void setLink(String argLink)
    {
        _link = argLink;
    }

    public void setPatchVersion(String argPatchVersion)
    {
        _patchVersion = argPatchVersion;
    }

    public void setTitle(String argTitle)
    {
        _title = argTitle;
    }
}
