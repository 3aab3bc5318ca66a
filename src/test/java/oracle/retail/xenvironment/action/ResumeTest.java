package oracle.retail.xenvironment.action;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import oracle.retail.xenvironment.TestEngine;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job: an action interrupted before a restart runs again at start, a logsteps chain from its pending step. */
class ResumeTest {

  @Test
  void interruptedChainResumesAtItsPendingStep() throws Exception {
    TestEngine.get();
    File s1 = TestEngine.file("marker/testS1.flg");
    File s2 = TestEngine.file("marker/testS2.flg");
    s1.delete();
    s2.delete();
    // as left by a run stopped after its first step
    FileUtils.touch(TestEngine.file("marker/testSteps.resume"));
    FileUtils.touch(TestEngine.file("marker/testSteps.testS2"));

    TestEngine.restart();
    for (int i = 0; i < 50 && TestEngine.file("marker/testSteps.resume").exists(); i++) {
      Thread.sleep(100);
    }
    assertTrue(s2.isFile());
    assertFalse(s1.exists(), "the finished step is not run again");
    assertFalse(TestEngine.file("marker/testSteps.resume").exists());
    assertFalse(TestEngine.file("marker/testSteps.testS2").exists());
  }
}
