package ee;

public final class d_2<T> implements javax.inject.Provider<T> {

  /**
   * Indicates that no value has been set, even if null has been loaded from the provider.
   */
  private static final Object c = new Object();

  /**
   * Wraps the given provider unless it already memoizes its value.
   */
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> a(P delegate) {
    // No locking, so the delegate may run more than once under concurrent first calls; every
    // result is still returned.
    if (delegate instanceof d_2 || delegate instanceof b_2) {
      return delegate;
    }

    return new d_2<>(c_2.b(delegate));
  }

  private volatile Object b = c;
  private volatile javax.inject.Provider<T> a;

  private d_2(javax.inject.Provider<T> provider) {
    this.a = provider;
  }

  /**
   * Memoizes the result of a call to the delegate provider without locking.
   */
  @Override public T get() {
    Object result = b;

    // The provider is released after its first call to allow GC.
    // Local variables are used to reduce volatile reads.
    if (result == c) {
      javax.inject.Provider<T> localProvider = a;
      // A null provider means another thread already stored the value, so it is reread from b.
      if (localProvider == null) {
        result = b;
      } else {
        result = localProvider.get();
        // Written before the provider is cleared, so a reader seeing a null provider finds the
        // value.
        b = result;
        a = null;
      }
    }
    return (T) result;
  }
}
