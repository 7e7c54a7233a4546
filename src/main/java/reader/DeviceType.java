/*
 * Names the two kinds of device the reader distinguishes: desktop and Android.
 */
package reader;

public enum DeviceType {
    DESKTOP,
    ANDROID;
}
