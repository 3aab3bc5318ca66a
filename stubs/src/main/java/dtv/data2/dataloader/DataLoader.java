// Stand-in for the maker's data loader engine, which cannot be had: applies the files of a folder to the store database and archives them.
package dtv.data2.dataloader;

import dtv.data2.access.DataFactory;
import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The stand-in's file format: each line of a file is one SQL statement (a trailing {@code ;} is dropped; blank lines
 * and lines starting with {@code #} or {@code --} are skipped). Files are loaded in name order, each statement on
 * its own, and then moved to the archive path. The run leaves in the data folder {@code summary.ini} (a section per
 * file with {@code totalRows} and {@code failedRows}), {@code success.dat} and {@code failures.dat} (the statements
 * applied and those that failed, with the error). When the folder holds {@value #DOWNLOAD_FILE}, the file a
 * downloader hands over under that fixed name, the run takes that file alone and leaves the others where they are.
 */
public class DataLoader {
  private static final Logger LOG = LogManager.getLogger(DataLoader.class);
  public static final String DOWNLOAD_FILE = "download.dat";
  private static final List<String> RESULT_FILES = Arrays.asList("summary.ini", "success.dat", "failures.dat");

  /**
   * @param argArgs unused
   * @param argContext unused
   * @param argParams the data folder and the archive folder
   * @param argTrickle whether this is a trickle run; the stand-in loads trickle files the same way
   * @throws DataLoaderException when the folder cannot be read, the database not reached or a result not written
   */
  public void run(Object argArgs, Object argContext, ConfigParameters argParams, boolean argTrickle)
      throws DataLoaderException {
    File dir = new File(argParams.getDataFileLocation());
    File download = new File(dir, DOWNLOAD_FILE);
    File[] files = download.isFile() ? new File[] {download}
        : dir.listFiles(f -> f.isFile() && !RESULT_FILES.contains(f.getName()));
    if (files == null) {
      throw new DataLoaderException("Cannot read data folder " + dir, null);
    }
    Arrays.sort(files);
    LOG.info("Loading {} file(s) from {} (trickle: {})", files.length, dir, argTrickle);
    StringBuilder summary = new StringBuilder();
    StringBuilder success = new StringBuilder();
    StringBuilder failures = new StringBuilder();
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection(DataFactory.DATA_SOURCE);
        Statement st = c.createStatement()) {
      for (File file : files) {
        int total = 0;
        int failed = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
          String sql = line.trim().replaceAll(";$", "");
          if (sql.isEmpty() || sql.startsWith("#") || sql.startsWith("--")) {
            continue;
          }
          total++;
          try {
            st.execute(sql);
            success.append(file.getName()).append(": ").append(sql).append('\n');
          }
          catch (SQLException ex) {
            failed++;
            failures.append(file.getName()).append(": ").append(sql).append(" -- ").append(ex.getMessage())
                .append('\n');
          }
        }
        summary.append('[').append(file.getName()).append("]\ntotalRows=").append(total).append("\nfailedRows=")
            .append(failed).append('\n');
        LOG.info("Loaded {}: {} statement(s), {} failed", file.getName(), total, failed);
        archive(file, argParams.getArchivePath());
      }
      write(new File(dir, "summary.ini"), summary);
      write(new File(dir, "success.dat"), success);
      write(new File(dir, "failures.dat"), failures);
    }
    catch (IOException | SQLException | RuntimeException ex) {
      throw new DataLoaderException("Data load from " + dir + " failed", ex);
    }
  }

  private static void archive(File argFile, String argArchivePath)
      throws IOException {
    if (argArchivePath != null) {
      File archive = new File(argArchivePath);
      Files.createDirectories(archive.toPath());
      Files.move(argFile.toPath(), new File(archive, argFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private static void write(File argFile, CharSequence argText)
      throws IOException {
    Files.write(argFile.toPath(), argText.toString().getBytes(StandardCharsets.UTF_8));
  }
}
