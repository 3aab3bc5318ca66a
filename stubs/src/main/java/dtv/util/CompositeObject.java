// Stand-in for the maker's class of this name, which cannot be had: small value tuples.
package dtv.util;

import java.util.Objects;

/** Factory for tuples. */
public final class CompositeObject {
  private CompositeObject() {}

  public static <A, B> TwoPiece<A, B> make(A argA, B argB) {
    return new TwoPiece<>(argA, argB);
  }

  /** A pair compared by value. */
  public static final class TwoPiece<A, B> {
    private final A _a;
    private final B _b;

    public TwoPiece(A argA, B argB) {
      _a = argA;
      _b = argB;
    }

    public A a() {
      return _a;
    }

    public B b() {
      return _b;
    }

    @Override
    public boolean equals(Object argOther) {
      if (!(argOther instanceof TwoPiece)) {
        return false;
      }
      TwoPiece<?, ?> o = (TwoPiece<?, ?>) argOther;
      return Objects.equals(_a, o._a) && Objects.equals(_b, o._b);
    }

    @Override
    public int hashCode() {
      return Objects.hash(_a, _b);
    }

    @Override
    public String toString() {
      return "(" + _a + ", " + _b + ")";
    }
  }
}
