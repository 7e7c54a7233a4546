package ee;

public final class b_2<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {

  /**
   * Indicates that no value has been set, even if null has been loaded from the provider.
   */
  private static final Object c = new Object();

  /**
   * Returns the given provider if it already is a {@code dagger.Lazy}, otherwise wraps it.
   */
  public static <P extends javax.inject.Provider<T>, T>
  dagger.Lazy<T> a(P delegate) {
    // Already memoizing providers are returned unchanged to avoid double wrapping.
    if (delegate instanceof dagger.Lazy) {
      return (dagger.Lazy<T>) delegate;
    }
    return new b_2<>(c_2.b(delegate));
  }

  /**
   * Like a, but typed as javax.inject.Provider and only skips wrapping for b_2 itself.
   */
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> b(P delegate) {
    c_2.b(delegate);
    if (delegate instanceof b_2) {
      return delegate;
    }
    return new b_2<>(delegate);
  }

  /**
   * Returns the new instance, or throws if a reentrant call has already stored a different
   * instance.
   */
  private static Object c(Object currentInstance, Object newInstance) {
    // The sentinel c means unset, so a stored null still counts as a value; a reentrant call that
    // stored another instance fails.
    if (currentInstance != c && currentInstance != newInstance) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + currentInstance + " & " + newInstance + ". This is likely "
          + "due to a circular dependency.");
    }
    return newInstance;
  }

  private volatile Object b = c;
  private volatile javax.inject.Provider<T> a;

  private b_2(javax.inject.Provider<T> provider) {
    this.a = provider;
  }

  /**
   * Memoizes the result of a call to the delegate provider
   * using the <a href="http://en.wikipedia.org/wiki/Double-checked_locking">double-check idiom</a>.
   */
  @Override public T get() {
    Object result = b;

    // Local variables are used to reduce volatile reads.
    if (result == c) {
      // The second read under the lock keeps two threads from both calling the delegate.
      synchronized (this) {
        result = b;
        if (result == c) {
          result = a.get();
          // Passing the current b detects a value stored by a recursive get during a.get.
          b = c(b, result);
          // The provider is no longer needed; release it for GC.
          a = null;
        }
      }
    }
    return (T) result;
  }
}
