package oracle.retail.xenvironment;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job: the engine starts, runs its init beans and the startup actions. */
class EngineStartTest {

  @Test
  void startupChainRunsAtStart() {
    TestEngine.file("marker/engine_started.flg").delete();
    TestEngine.restart();
    assertTrue(TestEngine.file("marker/engine_started.flg").isFile());
    assertTrue(TestEngine.file("tmp").isDirectory());
  }
}
