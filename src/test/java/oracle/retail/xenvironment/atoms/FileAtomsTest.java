/*
 * Checks the file and folder atoms by running the test actions named ta* on a fresh at/src tree
 * and comparing the folder listings and file contents. The static helpers here (run, write, read,
 * names) are also imported by the other atom tests. setUp rebuilds the tree before every test, so
 * each test may delete or change files freely. Tests that need a particular starting condition,
 * such as an older timestamp or an existing target file, set it up just before running the action.
 */
package oracle.retail.xenvironment.atoms;

import static dtv.ipc.ActionState.BYPASS;
import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static dtv.ipc.ActionState.WARNING;
import static java.nio.charset.StandardCharsets.UTF_8;
import static oracle.retail.xenvironment.TestEngine.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.ActionState;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.util.FileInfo;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** File and folder atoms, each defined in the test settings (atom.ta*) and run as an action on the folder "at". */
class FileAtomsTest {

  /** Runs the action with the message fields (may be null) and gives its result state. */
  static ActionState run(String argName, Map<String, String> argFields) {
    // Both optional arguments are empty, and only the resulting state is returned.
    return TestEngine.bean(ActionFactory.class)
        .executeAction(argName, argFields, Optional.empty(), Optional.empty()).getActionState();
  }

  static ActionState run(String argName) {
    // Passes null fields, which the actions under test accept.
    return run(argName, null);
  }

  static void write(String argPath, String argText) throws IOException {
    FileUtils.writeStringToFile(file(argPath), argText, UTF_8);
  }

  static String read(String argPath) throws IOException {
    return FileUtils.readFileToString(file(argPath), UTF_8);
  }

  static List<String> names(String argDir) {
    // Sorted so that comparisons do not depend on the order the file system lists in. list()
    // returns null for a missing folder, which makes this throw.
    return Arrays.stream(file(argDir).list()).sorted().collect(Collectors.toList());
  }

  /** at/src holds a.txt, b.txt, c.log and sub/d.txt */
  @BeforeEach
  void setUp() throws IOException {
    TestEngine.clean("at");
    write("at/src/a.txt", "A");
    write("at/src/b.txt", "B");
    write("at/src/c.log", "C");
    write("at/src/sub/d.txt", "D");
  }

  @Test
  void copyFiles() {
    assertEquals(SUCCESS, run("taCopy"));
    // Only the top-level .txt files are copied: c.log and sub are left out.
    assertEquals(List.of("a.txt", "b.txt"), names("at/cp"));
  }

  @Test
  void copyFilesInsertVariableBeforeExtension() throws IOException {
    // The target exists beforehand, and it must be replaced by the source's content.
    write("at/cv/a.R2.txt", "old");
    assertEquals(SUCCESS, run("taCopyVar"));
    assertEquals("A", read("at/cv/a.R2.txt"));
    // The source is gone afterwards, so this action moves rather than copies.
    assertFalse(file("at/src/a.txt").exists());
  }

  @Test
  void copyDirectoryTree() throws IOException {
    write("at/tree/old.txt", "old");
    assertEquals(SUCCESS, run("taTree"));
    assertEquals(List.of("a.txt", "b.txt", "c.log", "sub"), names("at/tree"));
    assertEquals("D", read("at/tree/sub/d.txt"));
    // After the source tree is removed, the copy fails with ERROR, and the tree copied earlier
    // must be left intact.
    FileUtils.deleteDirectory(file("at/src"));
    assertEquals(ERROR, run("taTree"));
    assertEquals("D", read("at/tree/sub/d.txt"));
  }

  @Test
  void copyIfNewer() throws IOException {
    write("at/new/a.txt", "old");
    // Makes the target 60 s older than the source, so the source counts as newer.
    file("at/new/a.txt").setLastModified(file("at/src/a.txt").lastModified() - 60_000);
    assertEquals(SUCCESS, run("taIfNewer"));
    assertEquals("A", read("at/new/a.txt"));
    // Before being overwritten, the older target is kept as a.txt.001.
    assertEquals("old", read("at/new/a.txt.001"));
  }

  @Test
  void moveFiles() {
    assertEquals(SUCCESS, run("taMove"));
    assertEquals(List.of("b.txt"), names("at/mv"));
    assertFalse(file("at/src/b.txt").exists());
  }

  @Test
  void removeFiles() {
    assertEquals(SUCCESS, run("taRemove"));
    assertEquals(List.of("a.txt", "b.txt", "sub"), names("at/src"));
  }

  @Test
  void removeOldFiles() {
    // Ages a.txt by three days so that only it is old enough to be removed.
    file("at/src/a.txt").setLastModified(System.currentTimeMillis() - 3 * 86_400_000L);
    assertEquals(SUCCESS, run("taRemoveOld"));
    assertEquals(List.of("b.txt", "c.log", "sub"), names("at/src"));
  }

  @Test
  void rotateFiles() throws IOException {
    // The first run renames a.txt to .001. The second run shifts .001 to .002 and then renames the
    // new a.txt to .001, leaving no a.txt.
    assertEquals(SUCCESS, run("taRotate"));
    write("at/src/a.txt", "A2");
    assertEquals(SUCCESS, run("taRotate"));
    assertEquals("A2", read("at/src/a.txt.001"));
    assertEquals("A", read("at/src/a.txt.002"));
    assertFalse(file("at/src/a.txt").exists());
  }

  @Test
  void shippedRotateLogsLeavesTheLogBeingWritten() throws IOException {
    write("log/ta-old.log", "old");
    // The shipped rotatelogs action rotates other logs but must leave the engine's own current log
    // in place.
    assertEquals(SUCCESS, run("rotatelogs"));
    assertEquals("old", read("log/ta-old.log.001"));
    assertTrue(file("log/xenvironment.log").exists());
    assertFalse(file("log/xenvironment.log.001").exists());
  }

  @Test
  void removeDirectory() {
    assertEquals(SUCCESS, run("taRmDir"));
    assertFalse(file("at/src").exists());
  }

  @Test
  void makeDirectoryAndDirs() {
    assertEquals(SUCCESS, run("taMkDir"));
    assertEquals(SUCCESS, run("taMkDirs"));
    // One action makes a nested path, and the other makes two folders in one run.
    assertTrue(file("at/md/a/b").isDirectory() && file("at/m1").isDirectory() && file("at/m2/x").isDirectory());
  }

  @Test
  void createFile() throws IOException {
    assertEquals(SUCCESS, run("taCreate"));
    // The created file gets a trailing newline.
    assertEquals("hello\n", read("at/cf/f.txt"));
  }

  @Test
  void listAndLogDirectoryContents() throws IOException {
    assertEquals(SUCCESS, run("taList"));
    // The JSON list written by taList must name exactly the entries of at/src.
    try (InputStream in = new FileInputStream(file("at/ls/list.json"))) {
      assertEquals(names("at/src"),
          FileInfo.readJson(in).getList().stream().map(FileInfo::getName).sorted().collect(Collectors.toList()));
    }
    assertEquals(SUCCESS, run("taLog"));
  }

  @Test
  void fileExists() {
    // When the file is present, the test expects WARNING, and when it is absent, BYPASS.
    assertEquals(WARNING, run("taExists"));
    file("at/src/a.txt").delete();
    assertEquals(BYPASS, run("taExists"));
  }
}
