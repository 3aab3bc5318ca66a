package oracle.retail.xenvironment.util;

import java.util.regex.Pattern;

/**
 * Represents the bitmasks for all the {@link Pattern#compile(String, int) java pattern flags}.
 */
public enum FilterFlags {
    /**
     * Enables canonical equivalence. This flag specifies that two characters will be considered to match if, and only
     * if, their full canonical decompositions match.
     */
    CANON_EQ(Pattern.CANON_EQ),

    /**
     * Enables case-insensitive matching. By default, case-insensitive matching assumes that only characters in the
     * US-ASCII charset are being matched. Unicode-aware case-insensitive matching can be enabled by specifying the
     * {@link #UNICODE_CASE} flag in conjunction with this flag.
     */
    CASE_INSENSITIVE(Pattern.CASE_INSENSITIVE),

    /**
     * Permits whitespace and comments in pattern. In this mode, whitespace is ignored, and embedded comments starting
     * with # are ignored until the end of a line.
     */
    COMMENTS(Pattern.COMMENTS),

    /**
     * Enables dotall mode. In dotall mode, the expression . matches any character including the line terminator.
     */
    DOTALL(Pattern.DOTALL),

    /**
     * Enables literal parsing of the pattern. When this flag is specified then the input string that specifies the
     * pattern is treated as a sequence of literal characters. Metacharacters or escape sequences in the input sequence
     * will be given no special meaning.
     */
    LITERAL(Pattern.LITERAL),

    /**
     * Enables multiline mode. In multiline mode the expressions ^ and $ match just after or just before, respectively,
     * a line terminator or the end of the input sequence.
     */
    MULTILINE(Pattern.MULTILINE),

    /**
     * Enables Unicode-aware case folding. When this flag is specified then case-insensitive matching, when enabled by
     * the {@link #CASE_INSENSITIVE} flag, is done in a manner consistent with the Unicode Standard. By default,
     * case-insensitive matching assumes that only characters in the US-ASCII charset are being matched.
     */
    UNICODE_CASE(Pattern.UNICODE_CASE),

    /**
     * Enables the Unicode version of Predefined character classes and POSIX character classes.
     */
    UNICODE_CHARACTER_CLASS(Pattern.UNICODE_CHARACTER_CLASS),

    /**
     * Enables Unix lines mode. In this mode, only the '\n' line terminator is recognized in the behavior of ., ^, and
     * $.
     */
    UNIX_LINES(Pattern.UNIX_LINES);

    /**
     * Each value is a single Pattern flag bit, so several can be combined with bitwise OR.
     */
    private final int _mask;

    /**
     * The mask is taken directly from the Pattern constant, so it always matches what
     * Pattern.compile expects.
     */
    FilterFlags(int argMask) {
        _mask = argMask;
    }

    /**
     * Returns the bitmask value.
     * 
     * @return This filter flag's bitmask value.
     */
    public int getMask() {
        // Example: CASE_INSENSITIVE.getMask() | UNICODE_CASE.getMask() passed to Pattern.compile
        // gives Unicode-aware case-insensitive matching. UNICODE_CASE alone does not make matching
        // case-insensitive.
        return _mask;
    }
}
