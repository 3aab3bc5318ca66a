/*
 * Launches an external program for a menu key by building one command array from the program to
 * run and its comma-separated run argument, then passing it to the runtime; any launch failure is
 * only logged.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class ExecuteHandler.
 */
public class ExecuteHandler extends AbstractKeyHandler {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {
        String[] cmds;
        try {

            if (!StringUtils.isEmpty(argKey.getRunArgument())) {
                // The split is literal, with no trimming or quoting: run argument "a, b" gives
                // cmds {program, "a", " b"}, with slot 0 kept for the program.
                String[] parsedArgs = argKey.getRunArgument().split(",");
                cmds = new String[parsedArgs.length + 1];

                for (int i = 0; i < parsedArgs.length; i++) {
                    cmds[i + 1] = parsedArgs[i];
                }

            } else {
                // A null or empty run argument runs the program with no arguments.
                cmds = new String[1];
            }
            cmds[0] = argKey.getProgramToRun();
            Runtime.getRuntime().exec(cmds);
        } catch (Exception err) {
            LOG.error("Error launching external program.", err);
        }

    }

}
