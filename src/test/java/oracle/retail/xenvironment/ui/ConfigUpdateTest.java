/*
 * Runs engine actions against a started UI and checks the UI's reaction: a configuration update
 * reloads the UI's own settings, and a bring-to-front action gives its frame focus.
 */
package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dtv.ipc.ActionState;

import java.util.Map;
import java.util.Optional;

import javax.swing.JFrame;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper.IpcMessageType;

import org.junit.jupiter.api.Test;

/** Job: the engine's configuration update reloads the program's settings; BringUIToFront raises its window. */
class ConfigUpdateTest {

  /**
   * Runs the action on the engine directly, not over IPC, and returns only its state.
   */
  private static ActionState run(String argAction, Map<String, String> argFields) {
    return TestEngine.bean(ActionFactory.class).executeAction(argAction, argFields, Optional.empty(), Optional.empty())
        .getActionState();
  }

  @Test
  void configUpdateReloadsAndBringToFrontRaises() throws Exception {
    XenvFrame frame = TestUi.start();
    TestUi.bean(IPCClientMessageHelper.class).sendMessage(IpcMessageType.Initialize); // the engine (maybe restarted) knows it
    XenvProperties uiProperties = TestUi.bean(XenvProperties.class);
    // The key must be absent at first, or the check after the update could pass without any
    // reload.
    assertNull(uiProperties.get("tiUiReload"));
    try {
      assertEquals(ActionState.SUCCESS, run("tiUiConfig", Map.of("tiUiReload", "reloaded")));
      assertEquals("reloaded", uiProperties.get("tiUiReload"));
    } finally {
      // Deletes the key from the engine's local settings so that later runs start without it.
      TestEngine.bean(XenvProperties.class).deleteLocalProperty(XenvConfigKey.valueOf("tiUiReload"));
    }

    JFrame other = new JFrame("other");
    try {
      other.setBounds(100, 100, 300, 200);
      other.setVisible(true);
      // The other window must hold focus first; the frame gaining focus afterwards shows that the
      // action raised it.
      await(other::isFocused);
      assertEquals(ActionState.SUCCESS, run("tiUiFront", Map.of()));
      await(frame::isFocused);
    } finally {
      other.dispose();
    }
  }
}
