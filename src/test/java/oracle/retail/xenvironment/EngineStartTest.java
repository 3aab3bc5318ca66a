/*
 * Tests engine start. One test restarts the shared test engine and checks the marker file and tmp
 * folder that startup creates. The other runs init beans on a bare Xenvironment and checks how
 * failures of optional and required beans are handled.
 */
package oracle.retail.xenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import oracle.retail.xenvironment.init.IXenvInitBean;

import org.junit.jupiter.api.Test;

/** Job: the engine starts, runs its init beans and the startup actions; a failing required init bean stops it. */
class EngineStartTest {

  @Test
  void startupChainRunsAtStart() {
    // Deleting the marker first proves that the restart writes it again.
    TestEngine.file("marker/engine_started.flg").delete();
    TestEngine.restart();
    assertTrue(TestEngine.file("marker/engine_started.flg").isFile());
    assertTrue(TestEngine.file("tmp").isDirectory());
  }

  @Test
  void failingRequiredInitBeanStopsStartButOptionalOneDoesNot() {
    List<String> ran = new ArrayList<>();
    IXenvInitBean optional = new IXenvInitBean() {
      @Override
      public void invoke() {
        throw new IllegalArgumentException("optional");
      }

      @Override
      public boolean isOptional() {
        return true;
      }
    };
    IXenvInitBean required = () -> {
      throw new IllegalArgumentException("required");
    };
    Xenvironment xenv = new Xenvironment();
    // The optional bean fails and is skipped, "next" runs, the required bean throws, and "after"
    // never runs.
    xenv.setInitBeans(List.of(optional, () -> ran.add("next"), required, () -> ran.add("after")));
    IllegalStateException ex = assertThrows(IllegalStateException.class, xenv::invokeInitBeans);
    // The required bean's own exception is the cause of the wrapping IllegalStateException.
    assertEquals("required", ex.getCause().getMessage());
    assertEquals(List.of("next"), ran);
  }
}
