/*
 * Walks the info view's tabs on a started UI. A second engine runs as a non-lead so the registers
 * tab lists two registers, a chain run shows its steps in a tree, and Page Down moves on to Apps,
 * where an icon opens the marker-list plugin, and then to About. Components are found by type and
 * visibility inside the view and polled with await, because the UI updates them asynchronously.
 */
package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.ui.infostatus.InfoView;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;

import org.junit.jupiter.api.Test;

/** Job: the info tabs - the status of the store's registers, the steps of a running chain, Apps opening a plugin, About. */
class InfoTabsTest {

  @Test
  void registersStepsAppsAndAbout() throws Exception {
    Screens.start();
    InfoView info = TestUi.bean(InfoView.class);
    // every register of the store: the engine's own (the lead) and a non-lead started beside it
    Process reg2 = TestEngine.startOther("test-tireg2", 2, List.of("environment.role=nonlead", "environment.ipc.port=9098",
        "environment.fileserver.port=19199", "xstore.ipc.port=19197", "environment.gui.disabled=true",
        "registration.hostname=tireg2", "scheduler.registration.initial_delay=1"));
    try {
      // Waits until the view shows the headings and the non-lead's host name.
      TestEngine.await(() -> Screens.shows(info, "Register", "Lead", "Version", "tireg2"));
    } finally {
      // The non-lead is stopped and marked inactive at once, so the lead does not keep an active
      // register 2 for later tests.
      reg2.destroy();
      reg2.waitFor(30, TimeUnit.SECONDS);
      TestEngine.bean(RegistrationDataManager.class).makeRegisterInactive(2L);
    }

    TestEngine.bean(ActionFactory.class).routeAction("tiUiSteps"); // updateuistatus=true
    JTree tree = await(() -> Screens.all(info, JTree.class).filter(JTree::isShowing).findFirst().orElse(null));
    // Polls the flattened tree text: first the first step running, then it finished while the
    // second runs.
    await(() -> steps(tree).contains("Step:tiUiStep1 Status:RUN"));
    await(() -> steps(tree).contains("Step:tiUiStep1 Status:SUCCESS") && steps(tree).contains("Step:tiUiStep2 Status:RUN"));
    await(() -> !tree.isShowing()); // its end clears the steps and leaves the tab

    keys(KeyEvent.VK_PAGE_DOWN); // to the Apps tab: an icon opens its plugin, here the marker list
    keys(KeyEvent.VK_PAGE_DOWN);
    keys(KeyEvent.VK_PAGE_DOWN);
    AbstractButton icon = await(() -> Screens.all(info, AbstractButton.class)
        .filter(b -> b.isShowing() && "Marker files".equals(b.getAccessibleContext().getAccessibleName())).findFirst().orElse(null));
    // The click is made on the event thread, as Swing requires.
    EventQueue.invokeLater(icon::doClick);
    await(() -> TestUi.context().equals("MAIN_PLUGIN_CONTEXT"));
    // The marker is made after the plugin opens, and the list shows its name in upper case.
    TestUi.fresh("marker/tiUiList.flg").createNewFile();
    keys(KeyEvent.VK_F2);
    JList<?> list = Screens.all(TestUi.bean(PluginServiceManager.class).getCurrentPlugin().getRootComponent(), JList.class)
        .findFirst().get();
    await(() -> Screens.items(list).contains("TIUILIST.FLG"));
    keys(KeyEvent.VK_F1);
    await(() -> TestUi.context().equals("MAIN_CONTEXT"));

    keys(KeyEvent.VK_PAGE_DOWN); // About: the copyright page
    await(() -> Screens.all(info, JEditorPane.class).anyMatch(p -> p.isShowing() && p.getText().contains("Xenvironment")));
    TestUi.fresh("marker/tiUiList.flg");
  }

  private static String steps(JTree argTree) {
    // Joins every node's user object, in the order of depthFirstEnumeration, with |, so contains
    // can match step labels such as Step:tiUiStep1 Status:RUN.
    return Collections.list(((DefaultMutableTreeNode) argTree.getModel().getRoot()).depthFirstEnumeration()).stream()
        .map(n -> String.valueOf(((DefaultMutableTreeNode) n).getUserObject())).collect(Collectors.joining("|"));
  }
}
