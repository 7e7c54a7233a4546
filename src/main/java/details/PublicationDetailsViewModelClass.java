/*
 * Exposes one constant, fully qualified class-name string through a static getter, with no state.
 */
package details;

public final class PublicationDetailsViewModelClass {
  static public String getName() {
    return "de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel";
  }
}
