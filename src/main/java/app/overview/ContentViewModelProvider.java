/*
 * Provides the ContentViewModelName key statically and through an injection provider, rejecting
 * null.
 */
package app.overview;

public final class ContentViewModelProvider implements javax.inject.Provider<String> {
	
	public static String provide() {
		return de.Preconditions.checkNotNull(ContentViewModelName.key());
	}

	@Override
	public String get() {
		return provide();
	}
}
