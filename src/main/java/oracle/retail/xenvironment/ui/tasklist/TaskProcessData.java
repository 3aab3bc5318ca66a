/*
 * Holds one process row as text fields, built either from a window title alone or by parsing one
 * fixed-width line of ps or tasklist output, with the layout chosen by OSVersion. Equality and
 * hashing use only the window title, which lets the Windows provider match each tasklist row to a
 * window entry and copy the row's other fields into it through updateTaskEx. isEmpty marks a
 * parsed line that was skipped or could not be parsed.
 */
package oracle.retail.xenvironment.ui.tasklist;

import com.sun.jna.Pointer;

import java.util.Objects;

public class TaskProcessData
{
    /**
     * Starts true and stays true unless a parser accepts the line; the title-only constructor
     * never changes it.
     */
    private boolean _isEmpty = true;
    private String _name = "";
    private String _pid = "";
    private String _sessionName = "";
    private String _sessionNumber = "";
    private String _memoryUsage = "";
    private String _status = "";
    private String _userName = "";
    private String _cpuTime = "";
    private String _windowTitle = "";
    
    public TaskProcessData()
    {}
    
    /**
     * Keeps only the title; the handle argument is not stored.
     */
    public TaskProcessData(Pointer argHwnd, String argTitle)
    {
        _windowTitle = argTitle;
    }
    
    /**
     * A null or unknown version matches no branch, so nothing is parsed and isEmpty stays true;
     * Windows 6 through 10 share one column layout.
     */
    public TaskProcessData(String argLineData, OSVersion argOsVersion)
    {
        if( OSVersion.LINUX.equals(argOsVersion))
        {
            _isEmpty = parseLinuxTaskList(argLineData);
        }
        else if(OSVersion.WINDOWS_5.equals(argOsVersion) )
        {
            _isEmpty = parseWindows5TaskList(argLineData);
        }
        else if(OSVersion.WINDOWS_6.equals(argOsVersion) || 
                OSVersion.WINDOWS_7.equals(argOsVersion) ||
                OSVersion.WINDOWS_8.equals(argOsVersion) ||
                OSVersion.WINDOWS_9.equals(argOsVersion) ||
                OSVersion.WINDOWS_10.equals(argOsVersion) )
        {
            _isEmpty = parseWindows6TaskList(argLineData);
        }
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Also false for null, since instanceof is false for null.
        if (!(obj instanceof TaskProcessData))
            return false;
        
        TaskProcessData castOther = (TaskProcessData)obj;
        // Two different processes whose windows share a title compare equal, and empty titles
        // match each other too.
        return Objects.equals(_windowTitle, castOther._windowTitle);
    }

    public String getCputime()
    {
        return _cpuTime;
    }

    public String getMemoryUsage()
    {
        return _memoryUsage;
    }

    public String getName()
    {
        return _name;
    }

    public String getPid()
    {
        return _pid;
    }

    public String getWindowTitle()
    {
        return _windowTitle;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return Objects.hash(_windowTitle);
    }

    public void setName(String argName)
    {
        _name = argName;
    }

    @Override
    public String toString()
    {
        // Tab-separated in field order; used when logging updated entries.
        return new StringBuilder()
            .append(_name)
            .append("\t").append(_pid)
            .append("\t").append(_sessionName)
            .append("\t").append(_sessionNumber)
            .append("\t").append(_memoryUsage)
            .append("\t").append(_status)
            .append("\t").append(_userName)
            .append("\t").append(_cpuTime)
            .append("\t").append(_windowTitle)
            .toString();
    }
    
    protected boolean isEmpty()
    {
        return _isEmpty;
    }
    
    /**
     * Copies every detail field except the window title, which is the match key, and leaves
     * isEmpty untouched.
     */
    protected void updateTaskEx(TaskProcessData updateData)
    {
        setCputime(updateData.getCputime());
        setMemoryUsage(updateData.getMemoryUsage());
        setName(updateData.getName());
        setPid(updateData.getPid());
        setSessionName(updateData.getSessionName());
        setSessionNumber(updateData.getSessionNumber());
        setStatus(updateData.getStatus());
        setUserName(updateData.getUserName());
    }
    
    private String getSessionName()
    {
        return _sessionName;
    }
    
    private String getSessionNumber()
    {
        return _sessionNumber;
    }
    
    private String getStatus()
    {
        return _status;
    }
    
    private String getUserName()
    {
        return _userName;
    }
    
    /**
     * Returns true to mean skip; fields are cut at fixed offsets of the ps output, so they hold
     * the right values only while each column starts at the same position.
     */
    private boolean parseLinuxTaskList(String argLineData)
    {
        // Skips a line that ends before the args column (49), or whose first 10 characters contain
        // root, statd or avahi, or which contains daemon anywhere.
        if(argLineData.length() < 49 ||
                argLineData.substring( 0, 10 ).contains( "root" ) ||
                argLineData.substring( 0, argLineData.length() ).contains( "daemon")  ||
                argLineData.substring( 0, 10 ).contains( "statd" ) ||
                argLineData.substring( 0, 10 ).contains( "avahi" ) )
        {
            return true;
        }
        // E.g. a 60-character line gives a title made of characters 49 to 59, trimmed.
        _pid           = argLineData.substring( 9, 15)  .trim();
        _cpuTime       = argLineData.substring( 16, 20) .trim();
        _memoryUsage   = argLineData.substring( 21, 25) .trim();
        _name          = argLineData.substring( 44, 49) .trim();
        _windowTitle   = argLineData.substring( 49,argLineData.length() ).trim();
        
        return false;
    }
    
    /**
     * The return value feeds isEmpty: true means the line was skipped.
     */
    private boolean parseWindows5TaskList(String argLineData)
    {
        // Lines shorter than 152 characters, such as blank lines, count as empty.
        if(argLineData.length() < 152)
        {
            return true;
        }
        _name          = argLineData.substring( 0, 25) .trim();
        _pid           = argLineData.substring( 28, 33) .trim();
        _sessionName   = argLineData.substring( 33, 50) .trim();
        _sessionNumber = argLineData.substring( 52, 59) .trim();
        _memoryUsage   = argLineData.substring( 61, 72) .trim();
        _status        = argLineData.substring( 72, 88) .trim();
        _userName      = argLineData.substring( 88, 139) .trim();
        _cpuTime       = argLineData.substring( 139, 152) .trim();
        // A line of exactly 152 characters passes and gets an empty title.
        _windowTitle   = argLineData.substring( 152, argLineData.length()) .trim();
        
        return false;
    }
    
    private boolean parseWindows6TaskList(String argLineData)
    {
        // Same approach as the Windows 5 parser but with wider columns; 157 is where the title
        // column starts, so e.g. a 200-character line yields a title from characters 157 to 199.
        if(argLineData.length() < 157)
        {
            return true;
        }
        _name          = argLineData.substring( 0, 26) .trim();
        _pid           = argLineData.substring( 27, 35) .trim();
        _sessionName   = argLineData.substring( 35, 52) .trim();
        _sessionNumber = argLineData.substring( 52, 64) .trim();
        _memoryUsage   = argLineData.substring( 64, 77) .trim();
        _status        = argLineData.substring( 77, 93) .trim();
        _userName      = argLineData.substring( 93, 144) .trim();
        _cpuTime       = argLineData.substring( 144, 157) .trim();
        _windowTitle   = argLineData.substring( 157, argLineData.length()) .trim();
        
        return false;
    }
    
    private void setCputime(String cputime)
    {
        this._cpuTime = cputime;
    }
    
    private void setMemoryUsage(String memoryUsage1)
    {
        this._memoryUsage = memoryUsage1;
    }
    
    private void setPid(String pid1)
    {
        this._pid = pid1;
    }
    
    private void setSessionName(String sessionName1)
    {
        this._sessionName = sessionName1;
    }
    
    private void setSessionNumber(String sessionNumber)
    {
        this._sessionNumber = sessionNumber;
    }
    
    private void setStatus(String argStatus)
    {
        this._status = argStatus;
    }
    
    private void setUserName(String userName1)
    {
        this._userName = userName1;
    }
}
