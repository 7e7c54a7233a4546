/*
 * Reports the current read mode: unlimited, limited or offline.
 */
package reader;

public interface ReadModeProvider {

    enum ReadMode {Unlimited, Limited, Offline};
    ReadMode getReadMode();
}
