package oracle.retail.xenvironment.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper.IpcMessageType;

/** Reads the screens the engine feeds (alerts, info tabs, footer, plugins) for their tests. */
final class Screens {

  /** Starts the program as {@link TestUi#start()} and tells the engine (maybe restarted since) that it runs. */
  static XenvFrame start() throws Exception {
    XenvFrame frame = TestUi.start();
    TestUi.bean(IPCClientMessageHelper.class).sendMessage(IpcMessageType.Initialize);
    EventQueue.invokeAndWait(() -> { }); // what the engine sent is on the screen
    return frame;
  }

  /** @return the components of this type under the root, the root included */
  static <T> Stream<T> all(Component argRoot, Class<T> argType) {
    Stream<T> own = argType.isInstance(argRoot) ? Stream.of(argType.cast(argRoot)) : Stream.empty();
    return argRoot instanceof Container
        ? Stream.concat(own, Stream.of(((Container) argRoot).getComponents()).flatMap(c -> all(c, argType))) : own;
  }

  /** @return the texts of the showing labels and text fields under the root, joined by "|" */
  static String texts(Component argRoot) {
    return all(argRoot, Component.class).filter(Component::isShowing)
        .map(c -> c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null)
        .filter(t -> t != null && !t.isEmpty()).collect(Collectors.joining("|"));
  }

  /** @return whether the showing texts under the root hold all these parts */
  static boolean shows(Component argRoot, String... argParts) {
    String texts = texts(argRoot);
    return Stream.of(argParts).allMatch(texts::contains);
  }

  /** @return the items of a list, joined by "|" */
  static String items(JList<?> argList) {
    ListModel<?> model = argList.getModel();
    return IntStream.range(0, model.getSize()).mapToObj(i -> String.valueOf(model.getElementAt(i)))
        .collect(Collectors.joining("|"));
  }

  private Screens() {
  }
}
