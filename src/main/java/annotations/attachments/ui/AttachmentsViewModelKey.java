package annotations.attachments.ui;

import de.Preconditions;
import inject.LazyProvider;

/**
 * Key provider for AttachmentsViewModel, derived from its class name.
 */
public final class AttachmentsViewModelKey implements LazyProvider {

    /**
     * Resolved from the class name string again on every call.
     */
    public static String getKey() {
        return Preconditions.checkNotNull(AttachmentsViewModelName.getName());
    }
}
