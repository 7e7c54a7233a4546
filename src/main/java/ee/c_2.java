/*
 * Null checks that throw instead of returning null: a throws IllegalStateException naming the
 * class, b throws a bare NullPointerException, and c throws one with a message.
 */
package ee;

public final class c_2 {
  public static <T> void a(T field, Class<T> clazz) {
  	if(field == null) {
  		throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
  	}
  }

  public static <T> T b(T instance) {
    if (instance == null) {
      throw new NullPointerException();
    }
    return instance;
  }

    public static <T> T c(T result) {
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

}
