/*
 * Checks how XenvProperties resolves keys. Prefixed variants of a key are chosen by the platform,
 * role and register type, and references inside values are replaced when a value is read. A local
 * override is written to the local update file, is read back after a reload and after an engine
 * restart, and is gone once it is removed.
 */
package oracle.retail.xenvironment.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import oracle.retail.xenvironment.TestEngine;

import org.junit.jupiter.api.Test;

/** Job: settings resolve by prefix and substitution; a local override persists and survives a restart. */
class SettingsTest {

  @Test
  void prefixesPickThisPlatformRoleAndType() {
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    assertEquals("linux", props.get("test.os"));
    assertEquals("lead", props.get("test.role"));
    assertNull(props.get("test.type"), "a thin. key does not apply to an xfr register");
  }

  @Test
  void referencesAreSubstitutedOnRead() {
    // The expected text shows that the substitution happens when the value is read through get,
    // not when the properties are loaded.
    assertEquals("linux-101-", TestEngine.bean(XenvProperties.class).get("test.sub"));
  }

  @Test
  void localOverrideIsReloadedAndSurvivesRestart() throws IOException {
    XenvConfigKey<?> key = XenvConfigKey.valueOf("test.override");
    XenvProperties props = TestEngine.bean(XenvProperties.class);
    props.setLocalProperty(key, "one");
    // The override has to reach the local update file on disk, because only that file can carry
    // the value across the restart below.
    assertTrue(props.getLocalConfigUpdatePropertiesFile().isFile());
    props.reloadLocalProperties();
    assertEquals("one", props.get("test.override"));

    // restart returns a new context, so the value is read from a fresh XenvProperties bean and not
    // from the one that set it.
    assertEquals("one", TestEngine.restart().getBean(XenvProperties.class).get("test.override"));
    // The override is removed so that other tests do not see it. readLocalProperties then confirms
    // that the key is also gone from the file.
    TestEngine.bean(XenvProperties.class).removeLocalProperty(key);
    assertFalse(TestEngine.bean(XenvProperties.class).readLocalProperties().containsKey("test.override"));
  }
}
