// Stand-in for the maker's class of this name, which cannot be had: lists configuration files in a directory of every config-path element on the classpath.
package dtv.util;

import dtv.util.config.locator.GlobalConfigPathElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/** Classpath helpers. */
public final class ClassPathUtils {

  /**
   * Lists the files in directory {@code argDirName} of each config-path element, e.g.
   * {@code spring/xenv-beans.xml} for the classpath root or {@code cloud/spring/x.xml} for the
   * element {@code cloud}.
   *
   * @param argDirName directory name below each element
   * @param argNameFilter applied to the file name
   * @return classpath-relative paths (no scheme, no leading slash): elements in config-path order
   *         (base first, overrides last), names sorted within each element; never null
   */
  public static String[] getDirectoryBasedConfigFileListRelativePaths(String argDirName,
      Predicate<String> argNameFilter) {
    PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
    Set<String> result = new LinkedHashSet<>();
    for (String element : GlobalConfigPathElement.buildGlobalConfigPath(null)) {
      String dir = GlobalConfigPathElement.resourceName(element, argDirName);
      Set<String> names = new TreeSet<>();
      try {
        for (Resource res : resolver.getResources("classpath*:" + dir + "/*")) {
          String name = res.getFilename();
          if (name != null && !name.isEmpty() && res.isReadable() && argNameFilter.test(name)) {
            names.add(name);
          }
        }
      }
      catch (IOException ex) {
        throw new UncheckedIOException("Unable to list classpath directory " + dir, ex);
      }
      names.forEach(n -> result.add(dir + "/" + n));
    }
    return result.toArray(new String[0]);
  }

  private ClassPathUtils() {
  }
}
