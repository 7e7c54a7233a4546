/*
 * Getter and setter pairs over the stored reader state: credentials, login provider, validation
 * flag, last error, reader info and annotation sync counters.
 */
package app.source;

import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider;
import com.cyvotra.mylbw.model.ReaderInfo;

/**
 * The stored login of the reader and the state of its annotation sync.
 */
public interface ReaderPreferencesContract {

    /**
     * The server-side annotation version; its local counterpart is get/setAnnotationsVersion, and
     * the two are kept as separate values.
     */
    void setAnnotationsVersionOnServer(int version);

    boolean isValidated();

    String getError();

    String getLogin();

    void setValidated(boolean validated);

    ReaderLoginProvider getLoginProvider();

    int getAnnotationsGroupsInvalid();

    int getAnnotationsVersion();

    void setLogin(String login);

    void setPassword(String password);

    int getAnnotationsVersionOnServer();

    void setError(String error);

    String getPassword();

    void setLoginProvider(ReaderLoginProvider provider);

    void setAnnotationsVersion(int version);

    void setInfo(ReaderInfo info);

    ReaderInfo getInfo();

    void setAnnotationsGroupsInvalid(int groupsInvalid);
}
