/*
 * Source of process rows; make() returns the tasklist-based provider on Windows and the ps-based
 * one on every other platform.
 */
package oracle.retail.xenvironment.ui.tasklist;

import com.sun.jna.Platform;

import java.util.List;

public interface ITaskProcessProvider
{
    List<TaskProcessData> provideTaskData();
    
    static ITaskProcessProvider make()
    {
        if(Platform.isWindows())
        {
            return new TaskProcessWindowsProvider();
        }
        else
        {
            return new TaskProcessLinuxProvider();
        }
    }
    
}
