// Stand-in for the maker's enum of this name, which cannot be had: direction of unicode escape handling in files.
package dtv.util;

/** How {@link FileUtils#handleEscapeCharacters} rewrites a file. */
public enum CharacterEscapeMode {
  /** Non-ASCII characters are written out as {@code \\uXXXX} escapes. */
  EXPAND,
  /** {@code \\uXXXX} escapes of non-ASCII characters become the characters themselves (UTF-8). */
  SHRINK
}
