package ee;

/**
 * A provider whose get() method delegates to another provider. The other provider is set later
 * via {@code a(javax.inject.Provider, javax.inject.Provider)} so that this provider can be built before the
 * provider that it delegates to is built.
 *
 */
public final class a_2<T> implements javax.inject.Provider {

  /**
   * Sets this provider's delegate. An exception will be thrown if it is invoked a second time, or if
   * {@code delegate} is null.
   *
   * @throws IllegalStateException if called more than once on the same instance
   * @throws NullPointerException  if {@code delegate} is null
   */
  public static <T> void a(javax.inject.Provider<T> provider, javax.inject.Provider<T> delegate) {
    // Null delegates are rejected before the cast and before the already-set check.
    c_2.b(delegate);
    a_2 asDelegatingProvider = (a_2) provider;
    // A delegate can be set only once; a second call throws.
    if (asDelegatingProvider.a != null) {
      throw new IllegalStateException();
    }
    asDelegatingProvider.a = delegate;
  }

  private javax.inject.Provider<T> a;

  @Override
  public T get() {
    // Calling get before the delegate is set throws rather than returning null.
    if (a == null) {
      throw new IllegalStateException();
    }
    return a.get();
  }
}
