/*
 * Callback for a shutdown notice; its single method takes no arguments.
 */
package reader;

public interface ShutdownListener {

    void onShutdown();
}
