/*
 * Resolves request addresses from an AppConfig and reads the server URL afresh on each call.
 */
package app.reader;

/**
 * Where a task's requests go: the content server of the configuration, under the protocol level
 * the task asks for.
 */
public class ServerConfig {
    /** The annotations service's protocol level. */
    public enum ApiLevel {
        M4
    }

    private final AppConfig config;

    public ServerConfig(AppConfig config) {
        this.config = config;
    }

    public String getBaseUrl() {
        return config.getServerUrl();
    }

    /**
     * The version is not consulted: every ApiVersion gives the base URL, which is null while no
     * server URL is set.
     */
    public String getUrl(AppConfig.ApiVersion version) {
        return getBaseUrl();
    }
}
