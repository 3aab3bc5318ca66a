/*
 * Checks the footer by reading its child components while the engine changes the store state,
 * routes an action and enters and leaves recovery mode. It also sends UI calls through the
 * engine's messenger to show and hide the please-wait overlay, which is the frame's glass pane.
 * The store state is changed without a broadcast and restored in finally, so other tests find it
 * as it was.
 */
package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.state.SystemState.StoreState;
import oracle.retail.xenvironment.ui.component.CuttingTextLabel;
import oracle.retail.xenvironment.ui.component.EnvFooterColorLabel;
import oracle.retail.xenvironment.ui.footer.FooterNotifyPanel;
import oracle.retail.xenvironment.ui.footer.FrameFooterPanel;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;

import org.junit.jupiter.api.Test;

/** Jobs: the footer fed by the engine, and the please-wait overlay (bring-to-front: ConfigUpdateTest). */
class FooterTest {

  @Test
  void footerShowsStoreStateNoticesAndRecoveryMode() throws Exception {
    Screens.start();
    FrameFooterPanel footer = TestUi.bean(FrameFooterPanel.class);
    await(() -> Screens.shows(footer, "Store #101", "Register 1"));
    SystemState state = TestEngine.bean(SystemState.class);
    StoreState before = state.getCurrentStoreState();
    try {
      state.setCurrentStoreStateNoBroadcast(StoreState.STORE_OPEN);
      // An open store shows the green gradient and a closed store the red one; storeColor reads
      // the start color of the Store label.
      await(() -> Colors.GRADIANT_GREEN1.equals(storeColor(footer)));
      state.setCurrentStoreStateNoBroadcast(StoreState.STORE_CLOSED);
      await(() -> Colors.GRADIANT_RED1.equals(storeColor(footer)));
    } finally {
      state.setCurrentStoreStateNoBroadcast(before);
    }

    ActionFactory actions = TestEngine.bean(ActionFactory.class);
    // Routing the action, rather than executing it, is what puts a notice with the action's name
    // followed by " - " in the footer.
    actions.routeAction("testSucceed", new HashMap<>()); // as the IPC services route it
    await(() -> notice().startsWith("testSucceed - "));
    // The label cuts long text with an ellipsis, and this short notice must be shown whole.
    assertFalse(notice().endsWith("..."), notice()); // a notice that fits is not cut

    actions.executeAction("DrUIEnter", Map.of(), Optional.empty(), Optional.empty());
    await(() -> Screens.shows(footer, "Disaster recovery mode"));
    actions.executeAction("DrUILeave", Map.of(), Optional.empty(), Optional.empty());
    // Leaving recovery mode must both return the UI to its main context and remove the footer
    // text.
    await(() -> TestUi.context().equals("MAIN_CONTEXT") && !Screens.shows(footer, "Disaster recovery mode"));
  }

  @Test
  void pleaseWaitShowsAndHides() throws Exception {
    XenvFrame frame = Screens.start();
    UIMessenger engine = TestEngine.bean(UIMessenger.class);
    // A 60000 ms duration keeps the overlay up long enough that only the stop call can hide it
    // within the test.
    engine.send(new UiIpcCall("xenvpleasewait", Map.of("DURATION", "60000")));
    await(() -> frame.getGlassPane().isVisible());
    engine.send(new UiIpcCall("xenvstopwait", Map.of()));
    await(() -> !frame.getGlassPane().isVisible());
  }

  private static Color storeColor(FrameFooterPanel argFooter) {
    // Only a showing label whose text starts with Store counts; it returns null when there is
    // none, so await keeps polling.
    return Screens.all(argFooter, EnvFooterColorLabel.class).filter(l -> l.isShowing() && l.getText().startsWith("Store"))
        .map(EnvFooterColorLabel::getStart).findFirst().orElse(null);
  }

  private static String notice() {
    try {
      // Reads the private field title_ by reflection from the first CuttingTextLabel in the notify
      // panel.
      Field title = CuttingTextLabel.class.getDeclaredField("title_");
      title.setAccessible(true);
      return String.valueOf(title.get(Screens.all(TestUi.bean(FooterNotifyPanel.class), CuttingTextLabel.class)
          .findFirst().get()));
    } catch (ReflectiveOperationException ex) {
      // Reflection errors are rethrown unchecked so the helper can be called from await lambdas.
      throw new IllegalStateException(ex);
    }
  }
}
