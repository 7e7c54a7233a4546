package reader;

/**
 * Marks the object a service request reports back to.
 */
public interface RequestCallback {
}
