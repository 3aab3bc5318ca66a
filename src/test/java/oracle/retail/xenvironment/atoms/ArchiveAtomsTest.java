/*
 * Runs the archive atoms as actions over at/src and checks that each archive round trip gives back
 * the files. It uses the helpers from FileAtomsTest to run actions and to read and list files.
 * Each test pairs an action that packs or compresses with the action that reverses it, and the
 * second action depends on the output of the first.
 */
package oracle.retail.xenvironment.atoms;

import static dtv.ipc.ActionState.SUCCESS;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.atoms.FileAtomsTest.names;
import static oracle.retail.xenvironment.atoms.FileAtomsTest.read;
import static oracle.retail.xenvironment.atoms.FileAtomsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.util.List;

import oracle.retail.xenvironment.TestEngine;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The archive atoms, each pair run as actions: archive at/src, then extract what was made. */
class ArchiveAtomsTest {

  /**
   * Starts each test from the same three files: two top-level files and one in a subfolder.
   */
  @BeforeEach
  void setUp() throws IOException {
    TestEngine.clean("at");
    FileAtomsTest.write("at/src/a.txt", "A");
    FileAtomsTest.write("at/src/c.log", "C");
    FileAtomsTest.write("at/src/sub/d.txt", "D");
  }

  @Test
  void zipAndUnzip() throws IOException {
    assertEquals(SUCCESS, run("taZip"));
    // The zip action writes an .MD5 file beside the archive.
    assertEquals(List.of("out.zip", "out.zip.MD5"), names("at/z"));
    assertEquals(SUCCESS, run("taUnzip"));
    // c.log does not come back, so the test expects taZip to leave out .log files while still
    // keeping the subfolder.
    assertEquals(List.of("a.txt", "sub"), names("at/uz"));
    assertEquals("D", read("at/uz/sub/d.txt"));
  }

  @Test
  void tarGzipAndUntarGzip() throws IOException {
    assertEquals(SUCCESS, run("taTar"));
    assertEquals(SUCCESS, run("taUntar"));
    assertEquals(List.of("a.txt", "sub"), names("at/ut"));
    assertEquals("D", read("at/ut/sub/d.txt"));
    // The test expects no out.tgz to be left in at/z after the tar round trip.
    assertFalse(file("at/z/out.tgz").exists());
  }

  @Test
  void compressAndDecompress() throws IOException {
    assertEquals(SUCCESS, run("taGz"));
    // Compressing removes the source file, so only the decompressed copy in at/gz holds "A"
    // afterwards.
    assertFalse(file("at/src/a.txt").exists());
    assertEquals(SUCCESS, run("taGunzip"));
    assertEquals("A", read("at/gz/a.txt"));
  }
}
