package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.ui.infostatus.InfoView;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;

import org.junit.jupiter.api.Test;

/** Job: the info tabs - this register's status, the steps of a running chain, Apps opening a plugin, About. */
class InfoTabsTest {

  @Test
  void registersStepsAppsAndAbout() throws Exception {
    Screens.start();
    InfoView info = TestUi.bean(InfoView.class);
    // the engine's own register (the other registers come with the registration between engines)
    await(() -> Screens.shows(info, "Register", "Lead", "Version"));

    TestEngine.bean(ActionFactory.class).routeAction("tiUiSteps"); // updateuistatus=true
    JTree tree = await(() -> Screens.all(info, JTree.class).filter(JTree::isShowing).findFirst().orElse(null));
    await(() -> steps(tree).contains("Step:tiUiStep1 Status:RUN"));
    await(() -> steps(tree).contains("Step:tiUiStep1 Status:SUCCESS") && steps(tree).contains("Step:tiUiStep2 Status:RUN"));
    await(() -> !tree.isShowing()); // its end clears the steps and leaves the tab

    keys(KeyEvent.VK_PAGE_DOWN); // to the Apps tab: an icon opens its plugin, here the marker list
    keys(KeyEvent.VK_PAGE_DOWN);
    keys(KeyEvent.VK_PAGE_DOWN);
    AbstractButton icon = await(() -> Screens.all(info, AbstractButton.class)
        .filter(b -> b.isShowing() && "Marker files".equals(b.getAccessibleContext().getAccessibleName())).findFirst().orElse(null));
    EventQueue.invokeLater(icon::doClick);
    await(() -> TestUi.context().equals("MAIN_PLUGIN_CONTEXT"));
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
    return Collections.list(((DefaultMutableTreeNode) argTree.getModel().getRoot()).depthFirstEnumeration()).stream()
        .map(n -> String.valueOf(((DefaultMutableTreeNode) n).getUserObject())).collect(Collectors.joining("|"));
  }
}
