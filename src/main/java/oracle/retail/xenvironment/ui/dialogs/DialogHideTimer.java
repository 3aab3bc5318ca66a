package oracle.retail.xenvironment.ui.dialogs;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dismisses a dialog left idle for the configured time. One timer is started each time a dialog is
 * shown; it replaces an earlier timer of the same dialog. The timer runs on the event dispatch
 * thread, and a dialog no longer showing when it fires is left alone.
 */
public class DialogHideTimer implements DialogHideCallback {

    private static final Logger LOG = LogManager.getLogger(DialogHideTimer.class);

    /**
     * The running timer of each dialog.
     */
    private static final Map<XenvDialog<?>, DialogHideTimer> TIMERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final XenvDialog<?> _dialog;
    private final Timer _timer;

    /**
     * @param argDelayMillis the idle time after which the dialog is dismissed
     * @param argDialog the dialog to dismiss
     */
    public DialogHideTimer(int argDelayMillis, XenvDialog<?> argDialog) {
        _dialog = argDialog;
        _timer = new Timer(argDelayMillis, e -> hide());
        _timer.setRepeats(false);
    }

    /**
     * Starts the timer, stopping an earlier one of the same dialog.
     */
    public void start() {
        DialogHideTimer earlier = TIMERS.put(_dialog, this);
        if (earlier != null && earlier != this) {
            earlier._timer.stop();
        }
        _dialog.setHideDialogCallback(this);
        _timer.start();
    }

    @Override
    public void restartTimer() {
        _timer.restart();
    }

    private void hide() {
        if (!TIMERS.remove(_dialog, this)) {
            return;
        }
        if (_dialog.isShowing()) {
            LOG.info("Hiding idle dialog [{}]", _dialog.getClass().getSimpleName());
            _dialog.dismiss();
        }
    }
}
