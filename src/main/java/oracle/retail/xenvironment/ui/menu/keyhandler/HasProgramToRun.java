/*
 * Validity check that lets a menu key through only when its program to run is neither null nor an
 * empty string.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class HasProgramToRun.
 */
public class HasProgramToRun implements IKeyHandlerValidity {

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandlerValidity#check(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public boolean check(XenvMenuKeyEvent argKey) {
        return !StringUtils.isEmpty(argKey.getProgramToRun());
    }
}
