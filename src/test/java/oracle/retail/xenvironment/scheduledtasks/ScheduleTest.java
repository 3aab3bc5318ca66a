package oracle.retail.xenvironment.scheduledtasks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import oracle.retail.xenvironment.TestEngine;

import org.junit.jupiter.api.Test;

/** Job: a scheduled action runs at its scheduler.<name> rate, only on its role (this engine is the lead). */
class ScheduleTest {

  @Test
  void scheduledActionRunsOnItsRoleOnly() throws Exception {
    TestEngine.get();
    File lead = TestEngine.file("marker/testLead.flg");
    File nonlead = TestEngine.file("marker/testNonlead.flg");
    lead.delete();
    nonlead.delete();
    for (int i = 0; i < 40 && !lead.exists(); i++) {
      Thread.sleep(100);
    }
    assertTrue(lead.isFile(), "scheduler.testLead.fixed_rate=1 runs it within seconds");
    assertFalse(nonlead.exists());
  }
}
