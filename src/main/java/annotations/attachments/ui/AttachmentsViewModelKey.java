package annotations.attachments.ui;

import ee.StringResolver;
import app.provider.LazyProvider;

/**
 * Key provider for AttachmentsViewModel, derived from its class name.
 */
public final class AttachmentsViewModelKey implements LazyProvider {

    /**
     * Resolved from the class name string again on every call.
     */
    public static String getKey() {
        return StringResolver.resolve(AttachmentsViewModelName.getName());
    }
}
