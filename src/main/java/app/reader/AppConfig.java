package app.reader;

import java.io.File;

import reader.DeviceType;

/**
 * Settings the legacy engine starts with: where its files live and which platform it runs on.
 */
public class AppConfig {

    private File storageDir;

    public File getStorageDir() {
        return storageDir;
    }

    public void setStorageDir(File storageDir) {
        this.storageDir = storageDir;
    }

    public DeviceType getPlatformConfig() {
        return DeviceType.ANDROID;
    }
}
