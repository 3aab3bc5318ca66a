package oracle.retail.xenvironment.ui.task;

import java.awt.AWTEvent;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

import oracle.retail.xenvironment.ui.XenvEventQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sees key events as a key event dispatcher of the focus manager, ahead of the application's, and mouse
 * events as a global AWT listener, and resets the inactivity timeout for both.
 */
public class TimeoutEventHandler extends DefaultKeyboardFocusManager implements AWTEventListener
{
    private static final Logger LOG = LogManager.getLogger(TimeoutEventHandler.class);
    private static final long MOUSE_MASK = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK;
    private final XenvEventQueue _xQueue;
    private final ITimeoutEventHandler _handler;
    
    /**
     * The mouse listener is registered here; call unRegister to stop it.
     */
    public TimeoutEventHandler(XenvEventQueue argXenvEventQueue, ITimeoutEventHandler argHandler)
    {
        _xQueue = argXenvEventQueue;
        _handler = argHandler;
        register();
    }
    
    @Override
    public boolean dispatchEvent(AWTEvent e)
    {
        boolean handled = false;
        // Key events are never consumed here; after the reset they still go through normal
        // dispatch.
        switch (e.getID())
        {
            case KeyEvent.KEY_PRESSED:
            case KeyEvent.KEY_RELEASED:
            case KeyEvent.KEY_TYPED:
                LOG.debug("Timeout Handler Reset: Keyboard Listener");
                _handler.resetTimeout();
                handled = false;
                break;
        }
        if (handled)
        {
            return true;
        }
        LOG.debug("TEH dispatchEvent(e) " + e);
        return super.dispatchEvent(e);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        // The key goes on to the application's dispatcher and the focused component.
        _handler.resetTimeout();
        return false;
    }
    
    @Override
    public void eventDispatched(AWTEvent event)
    {
        _handler.resetTimeout();
    }
    
    public void unRegister()
    {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    }
    
    private void register()
    {
        // Only mouse, motion and wheel events; key events are covered by dispatchKeyEvent, placed before the
        // application's dispatcher, which consumes most keys (the focus manager itself stays: modal dialogs need it).
        Toolkit.getDefaultToolkit().addAWTEventListener(this, MOUSE_MASK);
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.removeKeyEventDispatcher(_xQueue);
        kfm.addKeyEventDispatcher(this);
        kfm.addKeyEventDispatcher(_xQueue);
    }
}
