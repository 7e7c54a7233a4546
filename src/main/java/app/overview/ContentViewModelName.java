/*
 * Supplies the fully qualified name string used as a view-model key.
 */
package app.overview;

public final class ContentViewModelName {

	public static String key() {
		return "de.peltetro.lookup.ui.reader.content.ContentViewModel";
	}
}
