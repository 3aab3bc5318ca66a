// Stand-in for the maker's class of this name, which cannot be had: reads and writes the properties-style passwds file.
package oracle.retail.xstore.passwd;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.retail.xstore.passwd.impl.DefaultPasswordHashSet;

/**
 * The users of a passwds file, keyed by login id. The file is a properties file with one line per user, in the
 * form described at {@link PasswordEntry}.
 */
public class PasswordFile {

  private final Map<String, PasswordEntry> _entries = new TreeMap<>();

  /**
   * Reads a passwds file.
   * @param argReader the file's text; not closed here
   * @return the users read
   * @throws IOException when the text cannot be read or a line is malformed
   */
  public static PasswordFile load(Reader argReader)
      throws IOException {
    Properties props = new Properties();
    props.load(argReader);
    PasswordFile file = new PasswordFile();
    for (String user : props.stringPropertyNames()) {
      file.put(PasswordEntry.parse(user, props.getProperty(user)));
    }
    return file;
  }

  /** @return the entry of the given login id, or null */
  public PasswordEntry get(String argUser) {
    return argUser == null ? null : _entries.get(argUser);
  }

  /** @return the entry of the given employee id, or null */
  public PasswordEntry getByEmployeeId(String argEmployeeId) {
    if (argEmployeeId == null) {
      return null;
    }
    for (PasswordEntry e : _entries.values()) {
      if (argEmployeeId.equals(e.getEmployeeId())) {
        return e;
      }
    }
    return null;
  }

  public Collection<PasswordEntry> getEntries() {
    return Collections.unmodifiableCollection(_entries.values());
  }

  /** Adds the entry, replacing the one of the same login id. */
  public void put(PasswordEntry argEntry) {
    _entries.put(argEntry.getUser(), argEntry);
  }

  /**
   * Writes all users, sorted by login id.
   * @param argWriter target; flushed, not closed
   */
  public void store(Writer argWriter)
      throws IOException {
    argWriter.write("# passwds: <login id>=<hash>;<employee id>;<effective date>;<roles>;<locked until>\n");
    for (PasswordEntry e : _entries.values()) {
      argWriter.write(escape(e.getUser(), true) + '=' + escape(e.format(), false) + '\n');
    }
    argWriter.flush();
  }

  private static String escape(String argText, boolean argKey) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < argText.length(); i++) {
      char c = argText.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '=': case ':': case '#': case '!': case ' ':
          sb.append(argKey || (c == ' ' && i == 0) ? "\\" : "").append(c);
          break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Adds or replaces a user in a passwds file, with a freshly salted hash and today as effective date:
   * {@code PasswordFile <file> <login id> <password> [employee id] [role,role...]}.
   */
  public static void main(String[] argArgs)
      throws IOException {
    if (argArgs.length < 3) {
      System.err.println("usage: PasswordFile <passwds file> <login id> <password> [employee id] [role,role...]");
      System.exit(2);
    }
    File f = new File(argArgs[0]);
    PasswordFile file = new PasswordFile();
    if (f.exists()) {
      try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
        file = load(r);
      }
    }
    file.put(new PasswordEntry.Builder().setUser(argArgs[1])
        .setPasswordHash(new DefaultPasswordHashSet().hash(argArgs[2].toCharArray())).setEffectiveDate(new Date())
        .setEmployeeId(argArgs.length > 3 ? argArgs[3] : null)
        .setRoles(argArgs.length > 4 ? argArgs[4].split(",") : null).build());
    if (f.getAbsoluteFile().getParentFile() != null) {
      f.getAbsoluteFile().getParentFile().mkdirs();
    }
    try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
      file.store(w);
    }
  }
}
