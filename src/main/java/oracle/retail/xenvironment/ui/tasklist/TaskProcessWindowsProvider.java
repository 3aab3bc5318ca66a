/*
 * Builds the process list from desktop windows: EnumWindows collects each visible top-level window
 * with a non-empty title as a title-only entry, and then a single tasklist run fills in the
 * details. Each tasklist row is parsed with the layout for the running Windows major version and
 * copied into the first window entry with the same title. Rows with no matching window are
 * dropped, and windows with no matching row keep empty details.
 */
package oracle.retail.xenvironment.ui.tasklist;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.win32.StdCallLibrary;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class TaskProcessWindowsProvider implements ITaskProcessProvider
{
    private static final Logger LOG = LogManager.getLogger(TaskProcessWindowsProvider.class);
    private static final User32 _USER32 = User32.INSTANCE;
    private static final Kernel32 _KERNEL32 = Kernel32.INSTANCE;
    
    private static void getProcListDetails(Collection<TaskProcessData> argTaskData) {
        try
        {
    
            // /V adds the window title column used for matching, /FO TABLE gives fixed-width
            // columns, and /NH drops the header.
            Process p = Runtime.getRuntime().exec("tasklist /V /FO TABLE /NH");
            BufferedReader input = new BufferedReader(
                        new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));

            WinNT.OSVERSIONINFOEX osInfo = new WinNT.OSVERSIONINFOEX();
                // Supplies the major version: e.g. 6 selects the Windows 6 layout, as does 10,
                // while an unlisted value makes forName return null and log an error for every
                // line, so each row counts as empty.
                _KERNEL32.GetVersionEx(osInfo); 
            String line;
            while ((line = input.readLine()) != null)
            {
                TaskProcessData taskProc = new TaskProcessData(line, OSVersion.forName(osInfo.dwMajorVersion.toString()));
                if(taskProc.isEmpty() == false)
                {
                    LOG.debug(line);
                    // Linear scan for each row; the break means a row updates only the first
                    // window with its title.
                    for(TaskProcessData checkTask : argTaskData)
                    {
                        if(checkTask.equals(taskProc))
                        {
                            checkTask.updateTaskEx(taskProc);
                            LOG.debug(checkTask);
                            break;
                        }
                    }
                }
            }
            input.close();
        }
        catch (Exception ex)
        {
            LOG.catching(ex);
        }
    }
    
    /**
     * Accepts only visible windows that have a title.
     */
    private static boolean isValidWindow(Pointer argHWnd, String argWText)
    {
        if (!User32.INSTANCE.IsWindowVisible(argHWnd))
        {
            return false;
        }
        if (argWText.isEmpty())
        {
            return false;
        }
        return true;
    }
    
    @Override public List<TaskProcessData> provideTaskData()
    {
        LOG.debug("Generate Windows Process List");
        final List<TaskProcessData> taskDataA = new ArrayList<>();

        // The callback runs once per top-level window before EnumWindows returns, so the list is
        // complete before tasklist runs; count only numbers the accepted windows in the log.
        _USER32.EnumWindows(new User32.WNDENUMPROC() {
            private int count = 0;
            
            @Override public boolean callback(Pointer hWnd, Pointer userData)
            {
                // GetWindowTextA writes at most 511 bytes plus a terminating zero, and
                // Native.toString reads up to the first zero byte.
                byte[] windowText = new byte[512];
                _USER32.GetWindowTextA(hWnd, windowText, 512);
                String wText = Native.toString(windowText);
                wText = (wText.isEmpty()) ? "" : ("" + wText);
                
                WinUser.WINDOWINFO winfo = new WinUser.WINDOWINFO();
                winfo.cbSize = winfo.size();
                
                User32.INSTANCE.GetWindowInfo(hWnd, winfo);
                if ( isValidWindow(hWnd, wText))
                {
                    // The owner handle is used only in the log line.
                    Pointer p = User32.INSTANCE.GetWindow(hWnd, WinUser.GW_OWNER);
                    LOG.debug("Found window " + hWnd + ", total "
                            + ++count + "\tGwindow:" + p + "\t\t" + wText);
                    TaskProcessData task = new TaskProcessData(hWnd, wText);
                    taskDataA.add(task);
                }
                // Returning true lets EnumWindows go on to the next window.
                return true;
            }
        }, null);

        getProcListDetails(taskDataA);
        return taskDataA;
    }
    
    private interface User32 extends StdCallLibrary
    {
        /**
         * Loaded once, when the interface is first used; JNA binds each method to the user32
         * export of the same name.
         */
        User32 INSTANCE = Native.load("user32", User32.class);

        interface WNDENUMPROC extends StdCallLibrary.StdCallCallback { boolean callback(Pointer hWnd, Pointer userData); }

        boolean      EnumWindows(WNDENUMPROC argEnumProc, Pointer argUserData);
        Boolean      GetVersionEx(Pointer argVersionInfo);
        Pointer      GetWindow(Pointer argHWnd, int argCmd);
        boolean      GetWindowInfo(Pointer argHWnd, WinUser.WINDOWINFO argWindowInfo);
        int          GetWindowTextA(Pointer argHWnd, byte[] argText, int argMaxCount);
        boolean      IsWindowVisible(Pointer argHWnd);
    }
}
