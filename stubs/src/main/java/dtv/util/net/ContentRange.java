// Stand-in for the maker's class of this name, which cannot be had: an immutable HTTP byte range, read from and
// written as a Content-Range value ("bytes first-last/complete-length").
package dtv.util.net;

/**
 * A byte range of a resource. Unset bounds default to the whole resource: no start means the first byte, no end
 * the last byte. An end without a start is a suffix range (the last <i>end</i> bytes), as in an HTTP Range header.
 * The length is the complete length of the resource (-1 while unknown).
 */
public final class ContentRange {
  private final Long _start;
  private final Long _end;
  private final long _length;

  public ContentRange() {
    this(null, null, -1);
  }

  /**
   * Parses a Content-Range header value such as "bytes 0-99/1000", "bytes 0-99/*" or "bytes *&#47;1000".
   * @param argHeader the header value
   * @throws IllegalArgumentException if the value is not a byte range
   */
  public ContentRange(String argHeader) {
    String value = argHeader.trim();
    if (!value.regionMatches(true, 0, "bytes", 0, 5)) {
      throw new IllegalArgumentException("Not a byte range: " + argHeader);
    }
    value = value.substring(5).trim();
    int slash = value.indexOf('/');
    if (slash < 0) {
      throw new IllegalArgumentException("No complete length in: " + argHeader);
    }
    String range = value.substring(0, slash).trim();
    String length = value.substring(slash + 1).trim();
    try {
      _length = "*".equals(length) ? -1 : Long.parseLong(length);
      if ("*".equals(range)) {
        _start = null;
        _end = null;
      } else {
        int dash = range.indexOf('-');
        _start = Long.valueOf(range.substring(0, dash).trim());
        _end = Long.valueOf(range.substring(dash + 1).trim());
      }
    } catch (RuntimeException ex) {
      throw new IllegalArgumentException("Bad byte range: " + argHeader, ex);
    }
  }

  private ContentRange(Long argStart, Long argEnd, long argLength) {
    _start = argStart;
    _end = argEnd;
    _length = argLength;
  }

  /** @return true if the Content-Range value covers the last byte of the resource (false if its length is unknown) */
  public static boolean isEnd(String argHeader) {
    return new ContentRange(argHeader).isEnd();
  }

  public ContentRange setStart(long argStart) {
    return new ContentRange(argStart, _end, _length);
  }

  public ContentRange setEnd(long argEnd) {
    return new ContentRange(_start, argEnd, _length);
  }

  public ContentRange setLength(long argLength) {
    return new ContentRange(_start, _end, argLength);
  }

  /** @return the first byte of the range */
  public long getStart() {
    if (_start != null) {
      return _start;
    }
    if (_end != null && _length >= 0) {
      return Math.max(0, _length - _end);
    }
    return 0;
  }

  /** @return the last byte of the range (inclusive), at most the last byte of the resource */
  public long getEnd() {
    long last = _length - 1;
    if (_end == null || _start == null) {
      return last;
    }
    return (_length >= 0) ? Math.min(_end, last) : _end;
  }

  /** @return the complete length of the resource, -1 if unknown */
  public long getLength() {
    return _length;
  }

  /** @return true if the range begins at the first byte */
  public boolean isStart() {
    return getStart() == 0;
  }

  /** @return true if the range ends at the last byte of a resource of known length */
  public boolean isEnd() {
    return _length >= 0 && getEnd() == _length - 1;
  }

  /** @return the Content-Range header value */
  @Override
  public String toString() {
    String length = (_length < 0) ? "*" : Long.toString(_length);
    if (_length == 0 || (_length < 0 && _end == null)) {
      return "bytes */" + length;
    }
    return "bytes " + getStart() + "-" + getEnd() + "/" + length;
  }
}
