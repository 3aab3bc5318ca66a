/*
 * Lists processes by running ps once and parsing each output line as a Linux row, dropping lines
 * the parser skips. Any exception is logged and the rows gathered so far are returned, so the list
 * may be empty or partial.
 */
package oracle.retail.xenvironment.ui.tasklist;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class TaskProcessLinuxProvider implements ITaskProcessProvider
{
    private static final Logger LOG = LogManager.getLogger(TaskProcessLinuxProvider.class);
    
    @Override
    public List<TaskProcessData> provideTaskData()
    {
        LOG.debug("Generate Linux Process List");
        List<TaskProcessData> results = new ArrayList<>();
        try
        {

            // Runtime.exec splits this string on whitespace; --no-heading leaves only process
            // lines, and --sort -uname orders them by user name, descending.
            Process p = Runtime.getRuntime().exec("ps -eo uname,pid,pcpu,pmem,psr,start_time,time,stat,args --sort -uname --no-heading");
            BufferedReader input = new BufferedReader(
                        new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));

            String line;
            while ((line = input.readLine()) != null)
            {
                TaskProcessData taskProc = new TaskProcessData(line, OSVersion.LINUX);
                if(taskProc.isEmpty() == false)
                {
                    LOG.debug(line);
                    results.add(taskProc);
                }
            }
            input.close();
        }
        catch (Exception ex)
        {
            LOG.catching(ex);
        }
        return results;
    }
    
}
