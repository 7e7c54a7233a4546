/*
 * A reader session: login state, user name, login provider, session id and publisher, with logout
 * and streams opened by partition id; SessionListener gets lifecycle and error callbacks.
 */
package reader;

import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider;

import java.io.InputStream;

public interface ReaderSession {

    boolean isLoggedIn();
    String getUserName();
    ReaderLoginProvider getLoginProvider();

    String getSessionId();

    void logout();
    InputStream openStream(String partitionId);

    String getPublisher();

    interface SessionListener {
        void onSessionStarted();
        void onSessionError(TaskException te);
        void onSessionFailure(TaskException te);
        void onSessionSynced();

        void onSessionClosed();

        void onSessionRefreshed();
    }

}
