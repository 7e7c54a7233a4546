/*
 * A mutable settings holder the engine reads. The storage directory, server address, content key,
 * bundle id and device id are set through setters and stay null until set, while the platform is
 * fixed.
 */
package app.reader;

import java.io.File;

import reader.DeviceType;

/**
 * Settings the legacy engine starts with: where its files live and which platform it runs on.
 */
public class AppConfig {

    /** The protocol version a task's requests are addressed to. */
    public enum ApiVersion {
        V1,
        /**
         * ServerConfig.getUrl ignores the version, so V1 and UNVERSIONED reach the same address.
         */
        UNVERSIONED
    }

    /**
     * MediaStorage builds every path from this value at call time, so a later setStorageDir moves
     * all of them.
     */
    private File storageDir;
    private String serverUrl;
    private String contentKey;
    private String bid;
    private String ifv;

    public File getStorageDir() {
        return storageDir;
    }

    public void setStorageDir(File storageDir) {
        this.storageDir = storageDir;
    }

    /**
     * Always ANDROID; no field or setter stands behind it.
     */
    public DeviceType getPlatformConfig() {
        return DeviceType.ANDROID;
    }

    /** The legacy content server's address; unset, a task's request has no server to go to. */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The key the downloaded page files are decrypted with. */
    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    /** The app's bundle id, which the server knows the installation's product by. */
    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    /** The installation's device id. */
    public String getIfv() {
        return ifv;
    }

    public void setIfv(String ifv) {
        this.ifv = ifv;
    }
}
