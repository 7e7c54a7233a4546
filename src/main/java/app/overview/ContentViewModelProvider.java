package app.overview;

public final class ContentViewModelProvider implements  ki.a_2{
	
	/**
	 * Passed through the non-null check, which throws if the key were null.
	 */
	public static String provide() {
		return ee.c_2.c(ContentViewModelName.key());
	}

	@Override
	public String get() {
		return provide();
	}
}
