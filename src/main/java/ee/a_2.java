package ee;

/**
 * A provider whose get() method delegates to another provider. The other provider is set later
 * via {@code a(ki.a_2, ki.a_2)} so that this provider can be built before the
 * provider that it delegates to is built.
 *
 */
public final class a_2<T> implements ki.a_2 {

  /**
   * Sets this provider's delegate. An exception will be thrown if it is invoked a second time, or if
   * {@code delegate} is null.
   *
   * @throws IllegalStateException if called more than once on the same instance
   * @throws NullPointerException  if {@code delegate} is null
   */
  public static <T> void a(ki.a_2<T> provider, ki.a_2<T> delegate) {
    // Null delegates are rejected before the cast and before the already-set check.
    c_2.b(delegate);
    a_2 asDelegatingProvider = (a_2) provider;
    // A delegate can be set only once; a second call throws.
    if (asDelegatingProvider.a != null) {
      throw new IllegalStateException();
    }
    asDelegatingProvider.a = delegate;
  }

  private ki.a_2<T> a;

  @Override
  public T get() {
    // Calling get before the delegate is set throws rather than returning null.
    if (a == null) {
      throw new IllegalStateException();
    }
    return a.get();
  }
}
